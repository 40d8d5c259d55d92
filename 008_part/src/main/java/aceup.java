/*
 * Plays a solitaire card game as an applet. It loads a card sheet and a back sheet, crops them
 * into one image per card, and deals 21 cards into seven columns with 31 left in a stock. A thread
 * in run() waits for the images, lays out the table and draws the first deal, and later plays the
 * win animation. Each mouse handler edits the shared arrays ba, op, sq, st and te, then calls
 * endcheck, cardcheck and playgame in that order, so the score, the no-move flag and the picture
 * follow every move. All drawing goes to off-screen images, which paint then copies to the screen.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

public class aceup extends Applet implements ActionListener,
					MouseListener,
					MouseMotionListener,Runnable{
	private static final long serialVersionUID = 1L;
	/**
	 * Indexed by card number 1..52. Card n has rank (n-1)%13+1 and suit index (n-1)/13, so card 27
	 * is rank 1 of suit index 2. darkimg holds the dimmed copy that marks a selection.
	 */
	Image	cardimg[]=new Image[54];
	Image	darkimg[]=new Image[54];
	/**
	 * Back designs cropped side by side from the back sheet; only the first backmax entries are
	 * filled, and backnum picks the one that is drawn.
	 */
	static Image	backimg[]=new Image[13];
	/**
	 * gfix draws into imgfix (the whole applet), gbf into imgbf (the play area) and gdr into imgdr
	 * (the still background of a drag).
	 */
	Graphics gfix;
	Graphics gbf;
	Graphics gdr;
	Image	imgfix,imgbf,imgdr;
	static int 	backnum,backmax;					// 裏側のカード番号
	static boolean chngfl=false;						// 設定画面用フラグ
	static int	stfl,bafl,sqfl;						// 設定情報　同ｶｰﾄﾞ移動可,開始ｶｰﾄﾞ,連番認識
	static boolean	msgfl;								// メッセージ出力フラグ
	static int cdw,cdh;								// カードの幅・高さ

	Image cdimg,bkimg;
	MediaTracker mt;               		      // イメージ用MediaTracker

	Thread th=null;
	Button trybt,setbt;
	/**
	 * 0 while loading, 1 while cropping, 2 when ready; values above 2 count the letters of the win
	 * animation.
	 */
	int mtnum;               		      // 画像準備用フラグ
	/**
	 * Flipped on each openwait call, so the waiting text shows only every other time.
	 */
	boolean dspfl;						// 表示フラグ
	/**
	 * w is the gap between columns and h the vertical step between overlapping cards.
	 */
	int w,h;                           // 座標間隔
	int bax,bay;
	int tex,tey;
	int stx,sty;
	/**
	 * disth is the height a column may use; dsh is the step used for the column now being drawn or
	 * hit-tested.
	 */
	int disth,dsh;							// 縦移動を変化させる為の変数
	int	dspm=20;							// 縦移動 w,h 値を元にした物が この値以上になる場合 縦移動を 変化させる 〜
	/**
	 * tenum counts stock cards, stnum the Aces moved to st, and dinum the score set by endcheck.
	 */
	int tenum,stnum,dinum;
	/**
	 * Column x lives in ba[..][x]. ba[0][x] is its card count and ba[1..30][x] are its cards from
	 * the top of the screen down, so a column holds at most 30 cards. op[x] is the index of its
	 * first face-up card, and sq[x] is where its movable run starts.
	 */
	int	 ba[][]=new int[31][7];
	/**
	 * Filled from te[0]; dealing takes cards from te[tenum-1] downward.
	 */
	int  te[]=new int[32];
	/**
	 * Holds the Aces moved off the columns, at most four.
	 */
	int  st[]=new int[4];
	int  op[]=new int[7];
	int  sq[]=new int[7];

	/**
	 * chox/choy give the column and index under the press. bfx/bfy/bfpl hold the pending selection
	 * (bfpl 3 is a column). prspl is the area pressed: 1 stock, 2 Ace pile, 3 column, 0 none.
	 */
	int  chox,choy,bfx,bfy,bfpl,prspl;
	/**
	 * chofl true means a selection is pending and the next click is its destination. finishfl
	 * false makes playgame print the no-move message.
	 */
	boolean chofl,finishfl;
	boolean  drgst;		// 移動判別フラグ
	int  drx,dry,distx,disty,dr1stx,dr1sty;		// Drag座標
	boolean	hntfl;		// ヒント表示フラグ
	int hntcnt;				// ヒント表示の為のカウンタ
/**************************************
 *  初期設定(init)
 **************************************/
	public void init(){
		int i;
		setLayout(null);
 		// The play area sits at (8,38) inside the applet, which leaves room for the border and the
 		// button bar; the mouse handlers subtract the same offsets.
 		allx=getSize().width-16;
 		ally=getSize().height-61;
		setBackground(new Color(208,158,0));			// ｱﾌﾟﾚｯﾄ背景色
		setForeground(Color.black);			    // ｱﾌﾟﾚｯﾄ前景色
		imgfix = createImage(getSize().width,getSize().height);			// ｱﾌﾟﾚｯﾄｻｲｽﾞのImageを定義
		gfix = imgfix.getGraphics();		// Graphicsｵﾌﾞｼﾞｪｸﾄ取得
		// This green is what openwait, playgame and dragimgfx fill the play area with.
		setBackground(new Color(0,128,0));			// ｱﾌﾟﾚｯﾄ背景色
		setForeground(Color.black);			    // ｱﾌﾟﾚｯﾄ前景色
		imgbf = createImage(allx,ally);
		gbf = imgbf.getGraphics();		// Graphicsｵﾌﾞｼﾞｪｸﾄ取得
		imgdr = createImage(allx,ally);
		gdr = imgdr.getGraphics();		// Graphicsｵﾌﾞｼﾞｪｸﾄ取得

		add(trybt=new Button("開　始"));					    // ﾎﾞﾀﾝ設定
		trybt.setBounds(50,10,60,20);					// ﾎﾞﾀﾝ座標/大きさ
		add(setbt=new Button("設　定"));					    // ﾎﾞﾀﾝ設定
		setbt.setBounds(130,10,60,20);					// ﾎﾞﾀﾝ座標/大きさ
		trybt.addActionListener(this);			// ｲﾍﾞﾝﾄﾘｽﾅ登録
		setbt.addActionListener(this);			// ｲﾍﾞﾝﾄﾘｽﾅ登録
		addMouseListener(this);			// ｲﾍﾞﾝﾄﾘｽﾅ登録
		addMouseMotionListener(this);			// ｲﾍﾞﾝﾄﾘｽﾅ登録
		dspfl=true;
		mtnum=0;
		chngfl=false;
		backnum=1;
		stfl = 1;			// 0=同ｶｰﾄﾞのみ 1=色違いのみ 2=同色のみ 3=全ｶｰﾄﾞ
		bafl = 2;			// 空き列に置けるｶｰﾄﾞ 1=Kのみ 2=全ｶｰﾄﾞ 3=開始ｶｰﾄﾞの1つ前
		sqfl = 2;			// 1=連番の先頭のみ移動可 2=連番の途中からも移動可
		msgfl = true;
		// Both sheets are registered under ID 0, which run waits on before it can measure the card
		// size.
		mt = new MediaTracker(this);
//		加えるイメ−ジインスタンスを作成
		cdimg=getImage(getCodeBase(),"trump.gif");
		for(i=0;i<1;i++){
			mt.addImage(cdimg,i);
		}
		
//		裏面イメ−ジインスタンスを作成
		bkimg=getImage(getCodeBase(),"back.gif");
		for(i=0;i<1;i++){
			mt.addImage(bkimg,i);
		}
		// The border and titles are drawn once into imgfix; later frames only overwrite the play
		// area inside it.
		dspset(gfix);		// 初期画面設定
	}
/**************************************
 *  初期設定(cardini) : 画像読込後に呼ばれる処理
 **************************************/
	public void cardini(){
		// Runs on the loader thread once cdw, cdh and backmax are known. Every cropped image goes
		// under ID 1 on a fresh tracker, which run then waits on, and the table layout is worked
		// out from the play area size.
		int n,x,y;
		
		mt=new MediaTracker(this);
		ImageFilter filter = new DarkFilter();					// 減光処理
		ImageProducer producer = new FilteredImageSource(cdimg.getSource(), filter);
		Image	dkimg = createImage(producer);			// 上記を行う為のイメ−ジインスタンス作成
		mt.addImage(dkimg,1);
		for(y=0;y<4;y++){
			for(x=0;x<13;x++){
				// Sheet column x gives the rank and sheet row y the suit index, so row 1, column 0
				// is card 14.
				n=y*13+x+1;
				cardimg[n]=createImage(new FilteredImageSource(cdimg.getSource(),new CropImageFilter(x*cdw,y*cdh,cdw,cdh)));
				darkimg[n]=createImage(new FilteredImageSource(dkimg.getSource(),new CropImageFilter(x*cdw,y*cdh,cdw,cdh)));
				mt.addImage(cardimg[n],1);
				mt.addImage(darkimg[n],1);
			}
		}
		for(x=0;x<backmax;x++){
			backimg[x]=createImage(new FilteredImageSource(bkimg.getSource(),new CropImageFilter(x*cdw,0,cdw,cdh)));
			mt.addImage(backimg[x],1);
		}

		// Eight card widths cover the stock column and the seven play columns; what is left, less
		// 60 px of margins, is split into six gaps.
		w=(allx-cdw*8-60)/6;								// 各場所の座標間隔
		// Example: ally 500, cdh 96 and dspm 20 give h = 394/19 = 20. That lies inside the clamp
		// 15..20, and dspm then becomes 394/20+1 = 20 cards that fit without squeezing.
		h=(ally-cdh-10)/(dspm-1);
		if (h<(int)(cdh/6.4)) {							// 重なり幅の下限・上限
			h=(int)(cdh/6.4);
		}else if (h>cdh/5+1){
			h=cdh/5+1;
		}
		dspm=(ally-cdh-10)/h+1;
		// Centres the stock column and the seven columns across the play area.
		tex=(allx-cdw*8-6*w-30)/2;						// 各場所の座標
	 	tey=(ally-cdh-(dspm-1)*h)/2;
	 	if (tey<5) {									// 上余白の最小値
	 		tey=5;
	 	}
		bax=tex+cdw+30;
		bay=tey;
		stx=tex;
		sty=tey+cdh+20;
		// A column longer than dspm is drawn with the step disth/(count-1)+1, so its last card
		// still ends near the bottom.
		disth=ally-bay-cdh;
		restart();				// 各配列のｸﾘｱ/ｾｯﾄ
	}
/**************************************
 *  各配列の初期化処理(restart)
 **************************************/
	public void	restart()
	{
		// Clears the board and deals. mtnum goes back to 2 so that playgame can start the win
		// animation again for this deal.
		int x,y;
		for(x = 0;x < 7;x++){
			for(y = 0;y < 31;y++){
				ba[y][x]=0;
			}
			op[x] = 0;
			sq[x] = 0;
		}

		for(	x = 1;x < 32;x++){
			te[x] = 0;
		}
		for(	x = 0;x < 4;x++){
			st[x] = 0;
		}	
		hntfl=false;
		hntcnt=0;
		mtnum =2;						// 画像イメージ用 条件値
		prspl = 0;
		chofl = false;
		bfx = 0;
		bfy = 0;
		bfpl = 0;
		finishfl=true;
		// cardset leaves 31 cards in the stock, so cardcheck returns true and the loop body runs
		// once.
		do{
			cardset();
		 }while( cardcheck() == false);
	}
/**************************************
 *  カードのセットと置き場所(ba を元に) cardset
 **************************************/
	public void cardset()
	{
		int	i,x,y,num,es,rd[]=new int [52];
		for(	i=0;i<52;i++){			// カードデータの設定
			rd[i]=i+1;
		}
		// Swaps each position i with a random position from i to 51, which shuffles the deck in
		// place.
		for(	i=0;i<51;i++){			// カードデータ配置
			num=(int)(Math.random()*(52-i));
			es=rd[num+i];
			rd[num+i]=rd[i];
			rd[i]=es;
		}
		x=0;
		y=1;
		// The first 21 cards fill rows 1..3 across all seven columns. When y reaches 4, x has just
		// been reset to 0, so the other 31 cards go to te[0..30].
		for(	i=0;i<52;i++){			// カードデータの配置と登録
			if(y<4){
				ba[y][x]=rd[i];
				x++;
				if(x==7){
					x=0;
					y++;
				}
			}else{
					te[x]=rd[i];
					x++;
			}	
		}
		tenum=31;
		stnum=0;
		dinum=0;

		// Each column starts with three cards. Only the third is face up (op 3), and it forms the
		// run alone (sq 3).
		for(	i=0;i<7;i++){			// カードn枚目までは裏にする
			sq[i] = 3;
			ba[0][i]=3;		
			op[i]=3;
		}	
	}
/**************************************
 *  オフスクリーン処理と更新処理(paint)
 **************************************/
	public void paint(Graphics g) {
			// imgbf is placed at (8,38), the offset that the mouse handlers subtract.
			gfix.drawImage(imgbf,8,38,this);
			g.drawImage(imgfix,0,0,this);
	}
/**************************************
 *  画面更新処理(update：paint呼び出す処理)
 **************************************/
	public void update(Graphics g) {
		// Skips the default background clear, since paint redraws the whole area from imgfix.
		paint(g);
	}
/**************************************
 *  画像取得処理呼び出しスレッド(start)
 **************************************/
	public void start() {
		// The loader starts only while the images are not ready; once mtnum reaches 2, a later
		// start does not reload them.
		if (th == null && mtnum < 2) {
			th = new Thread(this);
			th.start();
		}
	}
/**************************************
 *  画像取得処理停止スレッド(stop)
 **************************************/
	public void stop() {
		// Once loading is done, clearing th lets playgame() launch a fresh thread later. The
		// running thread is not interrupted here.
		if (th != null && mtnum >= 2)
			th = null;
	}
/**************************************
 *  ｸﾞﾗﾌｨｯｸ解放処理(destroy)
 **************************************/
	public void destroy() {
		gfix.dispose();
		gbf.dispose();
		gdr.dispose();
		removeMouseListener(this);			// ｲﾍﾞﾝﾄﾘｽﾅ消す
		removeMouseMotionListener(this);
	}
/**************************************
 *  スレッドの本体
 **************************************/
	public void run() {
			// mtnum picks one of two jobs for this body: loading when it is not 2, or the win
			// animation when it is exactly 2.
			if(mtnum!=2){
				// 画像取得処理
				dspfl = true;
				// checkID with true starts loading ID 0 and returns false until it is done;
				// openwait redraws every 500 ms meanwhile.
				while (!mt.checkID(0,true)) {				// 読み込み終了待機
					openwait(gbf);
					try {
				 		Thread.sleep(500L);
					} catch(InterruptedException e) { } 
				}
				// The card sheet holds 13 columns by 4 rows. The +1 lets a sheet one pixel short
				// still divide evenly: a width of 935 gives 936/13 = 72.
				cdw=(cdimg.getWidth(this) + 1) / 13;
				cdh=(cdimg.getHeight(this) + 1) / 4;
				// Counts the back designs from the back sheet width, capped at the 13 slots of
				// backimg.
				backmax=(bkimg.getWidth(this) + 1) / cdw;
				if (backmax>13) {backmax=13;}
				mtnum=1;
				openwait(gbf);
				cardini();
				while (!mt.checkID(1,true)) {				// 読み込み終了待機
					openwait(gbf);
					try {
				 		Thread.sleep(500L);
					} catch(InterruptedException e) {} 
				}
				// stop clears th now that mtnum is 2, so the win test in playgame can launch a new
				// thread.
				mtnum=2;
				stop();
				playgame(gbf);
				return;
			}
			if(mtnum==2){
				// Each step adds one letter. mtnum runs from 3 to 17, and kansei draws the first
				// mtnum-2 characters of the 15-letter text; ending at 17 makes later redraws print
				// the text whole.
				for(int i=0;i<15;i++){
					mtnum++;
					kansei(gbf);
				 	try {
				 		Thread.sleep(150L);
					} catch(InterruptedException e) {} 
				}
				stop();
				return;
			}
	}

	Font f1=new Font("TimesRoman",Font.BOLD,30);
	String kans="CONGRATULATION!";
	/**
	 * kanlen is measured once, so that the win text can be centred.
	 */
	int kanlen=getFontMetrics(f1).stringWidth(kans),allx,ally;
/**************************************
 *  画像表示処理(画像ロード待ち状態の時の表示)
 **************************************/
	public void openwait(Graphics g)
	{
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
	 	g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.setColor(new Color(255,255,0));
		// Text is drawn only on every other call, so it blinks with the 500 ms polling.
		if(dspfl==false){
			dspfl=true;
		}else{
			dspfl=false;
			if(mtnum==0)g.drawString("Loading .....",	(allx-130)/2,(ally-120)/2);
			else g.drawString("Setting .....",	(allx-130)/2,(ally-120)/2);
		} 
		repaint();
	}
/**************************************
 *  画像表示処理(完成画面表示)
 **************************************/
	public void kansei(Graphics g)
	{
		// Needs mtnum between 3 and 17, or substring fails.
		g.drawString(kans.substring(0, mtnum-2),	(allx-kanlen)/2,ally/2);
		repaint();
	}	
/**************************************
 *  画像表示処理(初期表示画面)
 **************************************/
	public void dspset(Graphics g)
	{
		// Draws the outer frame, the title and the credit lines, then a bevel around the play
		// area: darker green top and left, lighter green bottom and right.
		g.setColor(new Color(208,158,0));
    	g.fillRect(0,0,getSize().width,getSize().height);
		g.setColor(Color.black);
		g.drawRect(5,5,getSize().width-11,getSize().height-26);
		g.drawLine(5,35,allx+10,35);
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.drawString("A    C    E    U    P",allx-485,30);
		g.setFont(new Font("TimesRoman",Font.PLAIN,12));
		g.drawString("A   C   E   U   P  Ver1.1",15,ally+54);
		g.drawString("Copyright (c) 2002- Sora  All rights reserved",allx-235,ally+54);
		g.setColor(new Color(0,96,0));
		g.drawLine(6,36,allx+9,36);
		g.drawLine(6,37,allx+8,37);
		g.drawLine(6,38,6,ally+39);
		g.drawLine(7,38,7,ally+38);
		g.setColor(new Color(0,158,0));
		g.drawLine(allx+9,37,allx+9,ally+39);
		g.drawLine(allx+8,38,allx+8,ally+39);
		g.drawLine(8,ally+38,allx+7,ally+38);
		g.drawLine(7,ally+39,allx+7,ally+39);
	}
/**************************************
 *  画像表示処理(bfに表示する)
 **************************************/
	public void playgame(Graphics g)
	{
 		// Rebuilds the whole play area in g from the arrays, then asks for a repaint; every move
 		// ends here.
 		int x,y,mai,prx,pry,num;
		g.setColor(getBackground());
    	g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		g.drawString("残り枚数",tex,sty+h*3+cdh+30);
		g.drawString("："+(52-dinum),tex,sty+h*3+cdh+50);
		g.setColor(new Color(0,158,0));		//緑設定
		if(stnum>0){
			for(y=0;y<stnum;y++){
				g.drawImage(cardimg[st[y]],stx,sty+h*y,this);
			}
		}else{
			g.drawRect(stx,sty,cdw,cdh);
		}
		// The stock shows one back while any card remains; empty places are drawn as green
		// outlines.
		if(tenum>0){				//山返しの処理
			g.drawImage(backimg[backnum],tex,tey,this);
			
		}else{
			g.drawRect(tex,tey,cdw,cdh);
		}	
		for(x=0;x<7;x++){				//バトルの処理
			mai=ba[0][x];
			prx=bax+(cdw+w)*x;
			if(mai>0){
				num = op[x];
				dsh=h;
				// Example: disth 400 and 25 cards give dsh = 400/24+1 = 17.
				if (mai>dspm){
					dsh=disth/(mai-1)+1;
				}
				// Columns other than the selected one draw normally. In the selected column,
				// face-up cards from bfy down use darkimg to mark what will move.
				if ((chofl==false) | (x != bfx)){
					for(y=1;y<=mai;y++){			
						pry=bay+dsh*y-dsh;
						if(y>=num){
							g.drawImage(cardimg[ba[y][x]],prx,pry,this);
						}else{
							g.drawImage(backimg[backnum],prx,pry,this);
						}
					}
					continue;
				}
				for(y=1;y<=mai;y++){			
					pry=bay+dsh*y-dsh;
					if(y>=num){
						if (y>=bfy){
							g.drawImage(darkimg[ba[y][x]],prx,pry,this);
						}else{
							g.drawImage(cardimg[ba[y][x]],prx,pry,this);
						}
					}else{
						g.drawImage(backimg[backnum],prx,pry,this);
					}
				}
			}
			else
			{
				g.drawRect(prx,bay,cdw,cdh);
			}
		}
		if(finishfl==false){
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman",Font.BOLD,14));
			g.drawString("これ以上",tex,sty+h*3+cdh+80);
			g.drawString("置けません。",tex,sty+h*3+cdh+100);
		}
		// A full score starts the animation thread only while mtnum is 2. After the animation
		// mtnum is 17, so later redraws print the full text instead.
		if(dinum==52){									// クリアーした時の処理
			g.setColor(Color.black);
			g.setFont(f1);
			if (mtnum == 2){
				th =new Thread(this);
				th.start();
			}else{
				g.drawString(kans,	(allx-kanlen)/2,ally/2);
			}
			finishfl=true;
		}
		repaint();
	}
/**************************************
 *  画像表示処理(移動場所の文字を消し残り文字を表示する)
 **************************************/
	public void dragimgfx(Graphics g)
	{
	
		// Drawn once per drag into imgdr: this clears the area and prints the count and message,
		// then dragimgba adds the cards that stay in place.
		g.setColor(getBackground());
    	g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		g.drawString("残り枚数",tex,sty+h*3+cdh+30);
		g.drawString("："+(52-dinum),tex,sty+h*3+cdh+50);
		if(finishfl==false){
			g.setColor(Color.red);
			g.drawString("これ以上",tex,sty+h*3+cdh+80);
			g.drawString("置けません。",tex,sty+h*3+cdh+100);
		}
	}
/**************************************
 *  画像準備処理(移動場所の山・捨て・root ｶｰﾄﾞを表示する)
 **************************************/
	public void dragimgba(Graphics g)
	{
		g.setColor(new Color(0,158,0));		//緑設定
		if(tenum==0){
			g.drawRect(tex,tey,cdw,cdh);
		}else{
			g.drawImage(backimg[backnum],tex,tey,this);
		}
		if(stnum!=0){
			for(int y=0;y<stnum;y++){
 				g.drawImage(cardimg[st[y]],stx,sty+y*h,this);
			}
		}else{
			g.drawRect(stx,sty,cdw,cdh);
		}
		int y,mai,prx,pry,num;
		for(int x=0;x<7;x++){
			mai=ba[0][x];
			prx=bax+x*(cdw+w);
			num=op[x];
			if(mai==0){
				g.drawRect(prx,bay,cdw,cdh);
			}
			else{
				dsh=h;
				if (mai>dspm){
					dsh=disth/(mai-1)+1;
				}
				// Columns other than the lifted one are drawn whole.
				if (x != chox){
					for(y=1;y<=mai;y++){
						pry=bay+y*dsh-dsh;
						if(y<num){
							g.drawImage(backimg[backnum],prx,pry,this);
						}else{
							g.drawImage(cardimg[ba[y][x]],prx,pry,this);
						}
					}
					continue;
				}
				// In the lifted column only the cards above choy are drawn. choy 1 means the whole
				// column is lifted, so only its empty outline shows.
				if (choy !=1 ){
					for(y=1;y<choy;y++){
						pry=bay+y*dsh-dsh;
						if(y<num){
							g.drawImage(backimg[backnum],prx,pry,this);
						}else{
							g.drawImage(cardimg[ba[y][x]],prx,pry,this);
						}
					}
					continue;
				}
				g.drawRect(prx,bay,cdw,cdh);
			}
		}
	}
/**************************************
 *  画像表示処理(バトルから動かす場合の表示)
 **************************************/
	public void dragameba(Graphics g)
	{
		int y,num,prx,pry;
		// Restores the still background from imgdr on every move, then stacks cards choy to the
		// end at the pointer, spaced h and kept at the press offset distx/disty.
		g.drawImage(imgdr,0,0,this);
		prx=drx;
		pry=dry;
		num=ba[0][chox];
		dsh=h;
		if (num>dspm){
			dsh=disth/(num-1)+1;
		}
		for(y=choy;y<=num;y++){
			g.drawImage(cardimg[ba[y][chox]],prx,pry+(y-choy)*h,this);
		}
	}
/**************************************
 *  イベント処理
 **************************************/

/*********** アクションイベント処理 ***********/
	public void actionPerformed(ActionEvent e) {
		// The start button deals a new game.
		if(e.getSource() == trybt) {
			restart();
		 	playgame(gbf);										// ボタンクリック処理
		} else if(e.getSource() == setbt) {
			// chngfl is read right after setVisible returns. If it is set, it is cleared and a new
			// deal starts, so the changed settings apply to a fresh board.
			SetAcup setei = new SetAcup(getFrame(),"設　　定　　変　　更",true);
			setei.setVisible(true);
			if (chngfl) {
				chngfl=false;
				restart();
				playgame(gbf);
			}
		}
	}
/*********** マウスイベント処理 ***********/
	public void mousePressed(MouseEvent e){
		int	x=e.getX()-8;
		int	y=e.getY()-38;
		int	mais,maie,taka,sitenx,siteny,j;
		drgst = true;
		sitenx=0;		// 移動判別フラグ初期化
		siteny=0;		// 移動判別フラグ初期化
		chox=0;			// 移動判別フラグ初期化
		choy=0;			// 移動判別フラグ初期化
		prspl=0;
		dr1stx=x;		// 内画像の移動チェック用 判定位
		dr1sty=y;		// 内画像の移動チェック用 判定位置
		// Hit areas are tested in order: stock, Ace pile, then columns.
		if(x>=tex && x<=tex+cdw && y>=tey && y<=tey+cdh){
			prspl=1;
		}else if(x >= stx && x<=stx+cdw && y>=sty && y<=sty + stnum *h-h+cdh){
			prspl=2;
		}else if(x >= bax && x <= bax + (w + cdw) * 6 + cdw && y >= bay){
			for(int i = 0;i<7;i++)	{
				sitenx = bax + i * (cdw + w);
				if (x >= sitenx && x<=sitenx+cdw)		{
					mais = op[i];
					maie = ba[0][i];
					chox = i ;
					if ( maie > 0 )	{
						dsh=h;
						if (maie > dspm)	{
							dsh=disth/(maie-1)+1;
						}
						// Only face-up cards from op[i] down are tested. Each one covers dsh
						// pixels, except the last, which shows at full height, so a press anywhere
						// within its cdh counts.
						for( j=mais;j<=maie;j++)	{
							siteny = bay + j *dsh -dsh;
							if(j == maie)	{
								taka=cdh;
							}	else {
								taka=dsh;
							}
							if (y >= siteny && y <siteny+taka)
							{
								prspl=3;
								choy=j;
								distx=x-sitenx;		// 内画像の移動チェック用 クリック位
								disty=y-siteny;
								return;
							}
						}
					}	else {
						// An empty column gives prspl 3 with choy 0, which drags and moves ignore.
						if (y >=bay && y<bay+cdh)	{
							prspl=3;
							return;
						}
					}
				}
			}
		}
	}
	public void mouseReleased(MouseEvent e){
		int	x=e.getX()-8,y=e.getY()-38,mais,maie,taka,sitenx,siteny,j,nums,bfnum,nxnum,num,sa;
		int rlspl,canx,cany;
		canx = 0;
		cany = 0;
		sitenx=0;
		siteny=0;
		rlspl=0;
		// Runs the same hit test for the release point, filling rlspl, canx and cany.
		if(x>=tex && x<=tex+cdw && y>=tey && y<=tey+cdh){
			rlspl=1;
		}else if(x >= stx && x<=stx+cdw && y>=sty && y<=sty + stnum *h-h+cdh){
			rlspl=2;
		}else if(x >= bax && x <= bax + (w + cdw) * 6 + cdw && y >= bay){
		rl:	for(int i = 0;i<7;i++)	{
				sitenx = bax + i * (cdw + w);
				if (x >= sitenx && x<=sitenx+cdw)		{
					mais = op[i];
					maie = ba[0][i];
					canx = i;
					if ( maie > 0 )	{
						dsh=h;
						if (maie > dspm)	{
							dsh=disth/(maie-1)+1;
						}
						for( j=mais;j<=maie;j++)	{
							siteny = bay + j *dsh -dsh;
							if(j == maie)	{
								taka=cdh;
							}	else {
								taka=dsh;
							}
							if (y >=siteny && y <siteny+taka)
							{
								rlspl=3;
								cany = j;
								break rl;
							}
						}
					}	else {
						if (y >=bay && y<bay+cdh)	{
							rlspl=3;
							break;
						}
					}
				}
			}
		}
		// A press and release within 7 px on the same card count as a click. Any other release
		// after a column press counts as a drop.
		sitenx=Math.abs(x-dr1stx);
		siteny=Math.abs(y-dr1sty);
		if (sitenx < 7 && siteny < 7 && rlspl == prspl && rlspl > 0 && chox == canx && choy == cany)
		{
			// First click: a stock click deals, and a column click either moves a bottom Ace to st
			// or selects cards.
			if (chofl == false)
			{
				switch (rlspl)
				{
				case 1:
					if (tenum > 0)
					{
						// Deals up to seven cards, one per column from the rightmost leftward.
						// With 3 cards left, only columns 6, 5 and 4 get one, from te[2], te[1]
						// and te[0].
						nums=(tenum>7)?7:tenum;
						for(int k = 0;k < nums;k++)
						{
							num = ba[0][6 - k];
							ba[num+1][6 - k]=te[tenum - k-1];
							ba[0][6 - k]++;							// 山からｶｰﾄﾞを配置
							// A card that lands in an empty column becomes its only face-up card
							// and its whole run.
							if ( num == 0 )	{
								op[6 - k] = 1;
								sq[6 - k] = 1;
							}	else {
								sqncheck(6 - k);
							}
						}
						tenum=tenum-nums;
					}
					break;
				case 3:
					maie = ba[0][canx];
					if (cany> 0 && maie > 0)
					{
						if (maie == cany)
						{
							num = ba[cany][canx];
							// Rank 1 is the Ace, the only card st accepts.
							bfnum = (num - 1) % 13 + 1;
							if (bfnum == 1)
							{
								st[stnum] = num;
								stnum++;
								ba[0][canx]--;
								ba[cany][canx] = 0;
								if (op[canx] == cany)
								{
									op[canx]--;
									sq[canx] = cany-1;
								}
								else
								{
									sqncheck(canx);
								}
							}
							else
							{
								bfpl=3;
								bfx=canx;
								bfy=cany;
								chofl=true;
							}
						}
						else
						{
							// A card above the bottom can be picked only inside the run: sqfl 1
							// allows the run head only, and sqfl 2 allows any card from sq down.
							if (sqfl == 1)
							{
								if (cany ==sq[canx])
								{
									bfpl=3;
									bfx=canx;
									bfy=cany;
									chofl=true;
								}
							}
							else if(sqfl == 2){
								if (cany >= sq[canx])
								{
									bfpl=3;
									bfx=canx;
									bfy=cany;
									chofl=true;
								}
							}
						}
					}
					break;
                }
            }
			else
			{
				// Second click: the selection is cleared in any case, then applied if the place
				// and the rules allow it.
				chofl=false;
				switch (rlspl)
				{
				case 2:
					if (bfpl == 3)
					{
						maie = ba[0][bfx];
						num = ba[bfy][bfx];
						bfnum = (num - 1) % 13 + 1;
						if (bfnum == 1 && bfy== maie)
						{
							st[stnum] = num;
							stnum++;
							ba[0][bfx]--;
							ba[bfy][bfx]=0;
							if (op[bfx] == bfy)
							{
								op[bfx]--;
								sq[bfx] = bfy-1;
							}
							else
							{
								sqncheck(bfx);
							}
						}
					}
					break;
				case 3:
					if (bfpl == 3)
					{
						if (bfx != canx)
						{
							maie = ba[0][canx];
							// When the target is empty, maie is 0, so nxnum reads the count cell
							// ba[0][canx], which is 0, and checkset applies the empty-column rule.
							nxnum = ba[maie][canx];
							num = ba[0][bfx];
							bfnum = ba[bfy][bfx];
							// sa is the number of cards moved: a count of 8 with bfy 6 moves 3
							// cards. The target may not go past 30 cards.
							sa = num-bfy + 1;
							if (checkset(nxnum, bfnum, 0, false)	&& maie + sa <= 30)
							{
								for (int k = 0;k < sa;k++)
								{
									ba[maie+k+1][canx] = ba[bfy+k][bfx];
									ba[bfy+k][bfx] = 0;
								}
								ba[0][canx] = ba[0][canx] + sa;
								ba[0][bfx] = ba[0][bfx] - sa;
								if (maie == 0)
								{
									sq[canx] = 1;
									op[canx] = 1;
								}
								// If the moved cards began at the first face-up card, the card
								// above them turns face up and becomes a run of one; otherwise
								// sqncheck rescans the column.
								if (op[bfx] == bfy)
								{
									op[bfx]--;
									sq[bfx] = bfy-1;
								}
								else
								{
									sqncheck(bfx);
								}
							}
						}
					}
					break;
				}
			}
		} else if (prspl == 3)		{
			maie = ba[0][chox];
			if ( maie > 0 && choy > 0 ) 	{
				switch (rlspl) {
				case 2:
						num = ba[choy][chox];
						bfnum = (num - 1) % 13 + 1;
						if (bfnum == 1 && choy== maie) {
							st[stnum] = num;
							stnum++;
							ba[0][chox]--;
							ba[choy][chox]=0;
							if (op[chox] == choy)	{
								op[chox]--;
								sq[chox] = choy-1;
							} else	{
								sqncheck(chox);
							}
						}
					break;
				case 3:
					if (chox != canx)	{
						bfnum = ba[choy][chox];
						boolean	fl = false;
						// The bottom card may always move; higher cards follow the same sqfl rule
						// as selection.
						if (choy == maie){
							fl = true;
						}	else if (sqfl == 1)	{
							if (choy == sq[chox]){
								fl = true;
							}
						}	else if (sqfl == 2){
							if (choy >= sq[chox]){
								fl = true;
							}
						}
						if (fl == true && bfnum > 0)	{
							num = ba[0][canx];
							nxnum = ba[num][canx];
							sa = maie - choy + 1;
							if (checkset(nxnum, bfnum, 0, false) && num + sa <= 30)	{
								for (int k = 0;k<sa;k++)	{
									ba[num + k + 1][canx] = ba[choy + k][chox];
									ba[choy + k][chox] = 0;
								}
								ba[0][canx] += sa;
								ba[0][chox] -= sa;
								if (num == 0)	{
									sq[canx] = 1;
									op[canx] = 1;
								}
								if (op[chox] == choy) {
									op[chox]--;
									sq[chox] = choy-1;
								} else {
									sqncheck(chox);
								}
							}
						}
					}
					break;
				}
			}
		}
		// Order matters: endcheck sets dinum, cardcheck reads it, and playgame draws both.
		endcheck();
		finishfl=cardcheck();
		playgame(gbf);
	}
	public void mouseClicked(MouseEvent e)
	{
		// Raw applet coordinates, without the play area offset.
		int x=e.getX();
		int y=e.getY();
		int p=e.getButton();
		// Two right clicks in the top-right strip turn on hints, with no motion allowed between
		// them because mouseMoved resets the count. cardcheck then selects a movable card, and
		// playgame dims it.
		if((720<x)&&(y<10)&&(p==3))		// 右上隅の右クリック2回でヒント表示
		{
			hntcnt++;
			if(hntcnt==2)
			{
	 			chofl=false;
	 			bfx=0;
	 			bfy=0;
				hntcnt=0;
				hntfl=true;
				cardcheck();
			 	playgame(gbf);
			}
		}
	}
	public void mouseMoved(MouseEvent e) {
		hntcnt = 0;
		hntfl = false;
	}
	public void mouseEntered(MouseEvent e) {	// 未使用
	}
	public void mouseExited(MouseEvent e) {	// 未使用
	}
	public void mouseDragged(MouseEvent e)
	{
		int x=e.getX()-8;
		int y=e.getY()-38;
		// Only face-up cards in a column can be dragged, and only when no selection is pending.
		// Each press sets drgst, so the still background is built once per drag.
		if (prspl == 3 && chofl == false && op[chox] <= choy && choy > 0) {
			drx=x-distx;
			dry=y-disty;
			if (drgst == true) {
				drgst=false;
				dragimgfx(gdr);
				dragimgba(gdr);
			}
	 		dragameba(gbf);
			repaint();
		}
	}

	


/**************************************  条件判断
 *  各配置などのルール処理(移動先・移動先連番・移動元・連番)
 **************************************/
	public boolean checkset(int nn, int bn, int ud, boolean akfl) {

		// Decides whether card bn may be placed on card nn, where nn 0 means an empty column. Each
		// caller here passes ud 0 and akfl false, which builds downward by one rank.
		int difst = 1, ns, nc, bs, bc;
		boolean flg = false, ofl = false;
		if (bn <= 0) {
			return flg;
		}
		nc = (nn - 1) % 13 + 1;
		ns = (nn - 1) / 13;
		bc = (bn - 1) % 13 + 1;
		bs = (bn - 1) / 13;
		// Empty-column rule: bafl 1 takes only a King and 2 takes any card. difst is fixed at 1,
		// so case 3 also takes only a King.
		if (nn == 0) {
			switch (bafl) {
			case 1:
				if (bc == 13) {
					flg = true;
				}
				break;
			case 2:
				flg = true;
				break;
			case 3:
				if (difst == 1) {
					if (bc == 13) {
						flg = true;
					}
				} else if (bc == difst - 1) {
						flg = true;
				}
				break;
			}
			return flg;
		}
		if (bc <= 0) {
			return flg;
		}
		// ud 0 needs bn one rank below nn, such as a 7 on an 8, and with akfl a King may go on an
		// Ace. ud 1 needs one rank above, ud 2 either.
		switch (ud) {
		case 0:
			if (akfl == true && nc == 1) {
				nc = 14;
			}
			if (bc + 1 == nc) {
				ofl = true;
			}
			break;
		case 1:
			if (akfl == true && nc == 13) {
				nc = 0;
			}
			if (bc - 1 == nc) {
				ofl = true;
			}
			break;
		case 2:
			if (akfl == true && ((bc == 1 && nc == 13) || (bc == 13 && nc == 1))) {
				ofl = true;
			}
			if (ofl == false && (bc - 1 == nc || bc + 1 == nc)){
				ofl = true;
			}
			break;
		}
		if (ofl == false){
			return flg;
		}
		// Suit rule: stfl 0 needs the same suit index, 1 indices of different parity, 2 the same
		// parity, 3 any. An 8 of index 0 on a 9 of index 1 passes under stfl 1 and fails under
		// stfl 2.
		switch (stfl) {
		case 0:
			if (bs == ns) {
				flg = true;
			}
			break;
		case 1:
			if (bs % 2 != ns % 2) {
				flg = true;
			}
			break;
		case 2:
			if (bs % 2 == ns % 2) {
				flg = true;
			}
			break;
		case 3:
			flg = true;
			break;
		}
		return flg;
	}
/**************************************
 *  連番数チェックルール(縦)
 **************************************/
	public void sqncheck(int x)
	{
		// Sets sq[x] to the start of the movable run. It walks up from the bottom card while each
		// card above is one rank higher and passes the stfl suit rule, and it stops at op[x].
		int i,num,bfcd,bfst,nxcd,nxst,bfnum,nxnum;
		sq[x] = 1;
		num = ba[0][x];
		// An empty column gets 0 and a single card gets 1.
		if (num <= 1)
		{
			if (num == 0)
			{
				sq[x] = 0;
			}
			return;
		}
		if (num > op[x])
		{
			sq[x] = op[x];
   		}
		else
		{
			// When no face-up card lies above the bottom one, the bottom card alone is the run.
			sq[x] = num;
			return;
		}
		bfnum = ba[num][x];
		bfcd = (bfnum - 1) % 13 + 1;
		bfst = (bfnum - 1) / 13;
		// Example with stfl 1 and op 3: cards 22, 8 and 46 at indices 3, 4 and 5 have ranks 9, 8,
		// 7 and suit indices 1, 0, 3. Both steps pass, so sq stays 3.
		for (i = num-1;i >= op[x];i--)
		{
			nxnum = ba[i][x];
			nxcd = (nxnum - 1) % 13 + 1;
			nxst = (nxnum - 1) / 13;
			// A King below counts as rank 0, so an Ace directly above a King continues the run.
			if (bfcd == 13)
			{
				bfcd = 0;
			}
			if (bfcd + 1 != nxcd)
			{
				sq[x] = i+1;
				break;
			}
			else
			{
				boolean fl = false;
				switch (stfl)
				{
				case 0:
					if (bfst == nxst)
					{
						fl = true;
					}
					break;
				case 1:
					if (bfst % 2 != nxst % 2)
					{
						fl = true;
					}
					break;
				case 2:
					if (bfst % 2 == nxst % 2)
					{
						fl = true;
					}
					break;
				case 3:
					fl = true;
					break;
				}
				if (fl == false)
				{
					sq[x] = i+1;
					break;
				}
			}
			bfcd = nxcd;
			bfst = nxst;
		}
	}
/**************************************
 *  動かせる・移動先チェックルール
 **************************************/
	public boolean cardcheck()
	{
		// Returns whether any move remains. With hntfl set, it also stores the move it found as
		// the selection.
		int x,y,mai,num=0,nxnum,bfnum;
		boolean chkfl;
 		chkfl=false;
 		// Any stock left means a move exists. Otherwise an Ace at a column's bottom counts, and every
 		// column bottom is tried against every other column's run head, or its bottom card. Moving a
 		// whole column into an empty one is not counted.
 		if(tenum!=0){
 			chkfl=true;
 		}
		else
		{
			xl:
			for(x=0;x<7;x++)
			{
				mai=ba[0][x];
				nxnum=ba[mai][x];
				if(mai>0&&(nxnum-1)%13+1==1)
				{
					if(hntfl)
					{
						bfpl=3;
						bfx=x;
						bfy=mai;
						chofl=true;
					}
					chkfl=true;
					break xl;
				}
				for(y=0;y<7;y++)
				{
					num=ba[0][y];
					if(x==y||num<=0)
					{
						continue;
					}
					// num equal to sq[y] means the run is only the bottom card.
					if(num==sq[y])
					{
						bfnum=ba[num][y];
						if(checkset(nxnum,bfnum,0,false)&&mai<30)
						{
							if(mai!=0)
							{
								if(hntfl)
								{
									bfpl=3;
									bfx=y;
									bfy=num;
									chofl=true;
								}
								chkfl=true;
								break xl;
							}
							else
							{
								if(num>1)
								{
									if(hntfl)
									{
										bfpl=3;
										bfx=y;
										bfy=num;
										chofl=true;
									}
									chkfl=true;
									break xl;
								}
							}
						}
					}
					else if(sqfl>0)
					{
						bfnum=ba[sq[y]][y];
						// Capacity check: the moved run plus the target must stay under 30.
						if(checkset(nxnum,bfnum,0,false)&&mai+num-sq[y]<30)
						{
							if(mai!=0)
							{
								if(hntfl)
								{
									bfpl=3;
									bfx=y;
									bfy=sq[y];
									chofl=true;
								}
								chkfl=true;
								break xl;
							}
							else
							{
								if(sq[y]>1)
								{
									if(hntfl)
									{
										bfpl=3;
										bfx=y;
										bfy=sq[y];
										chofl=true;
								}
									chkfl=true;
									break xl;
								}
							}
						}
					}
				}
			}
		}
		// msgfl false or a won game always report true, which hides the no-move message.
		if((msgfl==false)||(dinum == 52))
		{
			chkfl=true;
		}
		return chkfl;
	}
/**************************************
 *  終了チェック関数
 **************************************/
	public void endcheck()
	{
		// Scores the board. For each column it counts face-up neighbours where the lower card is
		// one rank below the one above it and passes stfl, then it adds the Aces in st.
		int x,y,mai,cnt,bfnum,bfcd,bfst,nxnum,nxcd,nxst;
		dinum = 0;
		for(x = 0;x < 7;x++)
		{
			mai = ba[0][x];
			cnt = 0;
			if (mai > 1 && mai > op[x])
			{
				for(y = op[x];y < mai;y++)
				{
					bfnum = ba[y][x];
					bfcd = (bfnum -	1) % 13 + 1;
					bfst = (bfnum - 1) / 13;
					nxnum = ba[y+1][x];
					nxcd = (nxnum -	1) % 13 + 1;
					nxst = (nxnum -	1) / 13;
					if (bfcd == nxcd+1)
					{
						boolean fl = false;
						switch (stfl)
						{
						case 0:
							if (bfst == nxst)
							{
								fl = true;
							}
							break;
						case 1:
							if (bfst % 2 != nxst % 2)
							{
								fl = true;
							}
							break;
						case 2:
							if (bfst % 2 == nxst % 2)
							{
								fl = true;
							}
							break;
						case 3:
							fl = true;
							break;
						}
						if (fl == true)
						{
							cnt++;
						}
					}
				}
			}
			// A column of exactly 12 cards with 11 such pairs is one unbroken run and counts 12;
			// four such columns plus stnum 4 make 52.
			if (cnt == 11 && mai == 12){
				cnt = 12;
			}
			dinum += cnt;
		}
		dinum += stnum;
	}
/**************************************
 *  親Frameの取得
 **************************************/
	public Frame getFrame() {
		// Walks up the container chain to find the Frame that owns the settings dialog, and
		// returns null when there is none.
		for(Container c=getParent();;c=c.getParent())		{
			if (c instanceof Frame){
				return (Frame)c;
			}else if (c==null){
				return null;
			}
		}
	}
}
