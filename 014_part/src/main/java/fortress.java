/*
 * Runs a solitaire card game as an applet: 52 cards are shuffled into ten columns, and the player
 * moves them by clicking or dragging, aiming to build all of them onto four foundation piles. A
 * background thread first waits for the two sprite sheets to load. It then slices them into card
 * images, sizes the layout from them and deals. After that, every change comes from the AWT event
 * thread through the mouse and button handlers. Game state lives in the arrays ba, di and sq and
 * in the selection fields; each handler updates that state and then calls playgame, which redraws
 * the off-screen buffer that paint copies to the screen. The static rule flags bafl, stfl, sqfl
 * and msgfl steer checkset, sqncheck, daiken and cardcheck, which decide which moves are legal and
 * whether any remain.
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

//************************************************************************************************
//								カードゲーム
//
//					"F O R T R E S S - フォートレス"
//
//************************************************************************************************

//************************************************************************************************
// <fortress Class>
//************************************************************************************************
public class fortress extends Applet implements ActionListener, MouseListener,MouseMotionListener, Runnable {

	private static final long serialVersionUID = 1L;

	/**
	 * Indexed by card number 1 to 52, where rank is (n-1)%13+1 and suit is (n-1)/13. Slot 0 is
	 * never filled, so a 0 held in ba or di must never be drawn from here.
	 */
	Image[] cardimg = new Image[52 + 2];
	/**
	 * Uses the same indexing as cardimg but holds the crops of the filtered sheet; playgame draws
	 * these to mark a selected or hinted run.
	 */
	Image[] darkimg	= new Image[52 + 2];
    /**
     * Card backs cropped side by side from back.gif. Only the first backmax slots are filled, and
     * run caps backmax at 13 to fit this array.
     */
    static Image[] backimg	= new Image[13];
	Image cdimg, bkimg,dkimg;										// 背景オブジェクト
	Graphics gfix,gbf,gdr;											// 背景グラフィックオブジェクト
	Image imgfix,imgbf,imgdr;
	MediaTracker mt;												// メディアトラッカーオブジェクト
	Thread th = null;												// スレッド制御
	
	/**
	 * 0 while the sheets load, 1 while card images are built, 2 during play, and 3 to 17 while the
	 * win text is spelled out. start, stop, run and playgame all branch on it.
	 */
	int	mtnum;														// 処理段階
	/**
	 * Row 0 holds each foundation pile's suit, row 1 its top rank (0 when empty) and row 2 its top
	 * card number.
	 */
	int	di[][] = new int	[3][4];									// 台場番号格納
	/**
	 * ba[0][c] is the card count of column c, and rows 1 to 30 hold its cards from top to bottom,
	 * so a column can never exceed 30 cards.
	 */
	int	ba[][] = new int	[31][10];								// 場番号格納
	/**
	 * Row where the ordered run ending at the column's last card begins. It is 0 for an empty
	 * column and 1 when the whole column is in order.
	 */
	int	sq[]   = new int	[10];									// 順不順番号格納
	static int	cdw,cdh;											// カードサイズ
	static int	backmax;											// 背面ＡＩＤ最大数
	static int 	backnum;											// 背面ＡＩＤ
	static boolean	chngfl;											// 設定変更フラグ
	/**
	 * 1 allows only kings onto an empty column, 2 allows any card, 3 allows the rank just below
	 * difst, and any other value allows none.
	 */
	static int	bafl;												// バックル制限フラグ
	/**
	 * 0 demands the same suit, 1 a suit index of different parity, 2 one of the same parity, and 3
	 * ignores suit. Both checkset and sqncheck apply it.
	 */
	static int	stfl;												// スート制限フラグ
	/**
	 * 0 lets only a column's last card move. 1 lets the run move only as a whole, from its first
	 * card. 2 lets any tail of the run move.
	 */
	static int	sqfl;												// 順不番号フラグ
    /**
     * When false, cardcheck always reports that a move exists, so the "no more moves" warning
     * never shows and restart keeps the first deal.
     */
    static boolean	msgfl;											// 警告メッセージ表示フラグ
	int	w;														// 場カードオフセット幅
	int	h;														// 場カードオフセット高さ
	int dinum;														// 台場カード枚数
	/**
	 * Rank every foundation pile must start with. It is 0 until the first card reaches a
	 * foundation, which then fixes it for the whole game.
	 */
	int	difst;														// 台場スート＆カード番号
	Button	trybt,setbt;											// ボタンオブジェクト
	int	bax,bay;													// 場カード表示始点
	int	dix,diy;													// 台場表示始点
	/**
	 * Height left for offsets when a column is squeezed, so that its last card still ends inside
	 * the play area.
	 */
	int disth;														// 場表示始点制約距離
	int dsh;														// 場カードオフセット高さ（制約時)
	/**
	 * Starts as the wanted card count before squeezing; cardini overwrites it with how many cards
	 * actually fit at step h.
	 */
	int	dspm=16;													// 場カード表示限界枚数
	/**
	 * 0 for no hit, 1 for a column (including an empty one), 2 for a foundation pile.
	 */
	int	prspl;														// プレスされた場番号
	int	chox,choy;													// 選択ｘ場番号、ｙ枚数
	/**
	 * The current selection, made by a click or by a hint. bfpl is 1 when the selection comes from
	 * a column and 0 when nothing is selected.
	 */
	int	bfx,bfy,bfpl;												// 選択ｘ場番号、ｙ枚数、場番号
	boolean	chofl;													// 選択フラグ	
	/**
	 * Set on each press, so that the first drag event renders the still background into imgdr only
	 * once per drag.
	 */
	boolean	drgst;													// ドラグスタートフラグ
	int drx,dry;													// ドラグカード表示始点
	/**
	 * Offset of the press from the pressed card's top-left corner, kept so the dragged cards stay
	 * under the cursor at the same spot.
	 */
	int	distx,disty;												// プレス位置とカード始点との距離
	/**
	 * Press position, compared on release: moving less than 7 pixels in both directions counts as
	 * a click rather than a drag.
	 */
	int	dr1stx,dr1sty;												// ドラグ前のプレス位置
	boolean	dspfl;													// 処理中表示フラグ
	/**
	 * False shows the "no more moves" message; playgame forces it true once all 52 cards are on
	 * the foundations.
	 */
	boolean finishfl;												// 勝利フラグ
	boolean	hntfl;													// ヒントフラグ
	/**
	 * Counts right-clicks in the hint spot. Any mouse move resets it, so two clicks without a move
	 * between them are needed.
	 */
	int	hntcnt;														// ヒントカウント
	/**
	 * Offset of the play area inside the applet. Mouse coordinates are shifted by it, and paint
	 * draws imgbf there.
	 */
	final int	zx=8,zy=38;											// 全体画面表示始点
	int allx, ally;													// 実際表示範囲
	
	Font f1 = new Font("TimesRoman", Font.BOLD,  30);				// 勝利サイン表示フォント
	String kans="CONGRATULATION!";
	/**
	 * Width of the win text in f1, used to center it horizontally.
	 */
	int kanlen=getFontMetrics(f1).stringWidth(kans);
	
//------------------------------------------------------------------------------------------------
//	<init Method>
//	1.ルートＧｒａｐｈｉｃｓオブジェクト生成
//	2.変数初期化
//------------------------------------------------------------------------------------------------
    public void init() {		

		setLayout(null);					// ﾚｲｱｳﾄﾏﾈｰｼﾞｬｰ制御非適用
		// Play-area size: the applet size minus the side borders, the title bar above and the
		// footer line below.
		allx=getSize().width-16;			// ウィンドウサイズ設定
		ally=getSize().height-31-30;
		setBackground(new Color(208,158,0));
		setForeground(Color.black);
		
		imgfix = createImage(getSize().width, getSize().height);			// オフスクリーンイメージ生成
        gfix = imgfix.getGraphics();		        							// オフスクリーン グラフィックスオブジェクト取得

		// The earlier background color is not read back; dspset paints the frame with explicit
		// colors. This green is what openwait, playgame and dragimgfx get from getBackground when
		// clearing the play area.
		setBackground(new Color(0,128,0));
		setForeground(Color.black);
		// imgbf is the live picture that paint copies to the screen; imgdr holds the still part of
		// the table during a drag.
		imgbf = createImage(allx, ally);
        gbf = imgbf.getGraphics();		        		
		imgdr = createImage(allx, ally);
        gdr = imgdr.getGraphics();		
		
		dspfl=true;
		mtnum=0;
		bafl=2;
		stfl=3;
		sqfl=0;
        msgfl=true;
		add(trybt = new Button("開　始"));						// ボタンを加える
		trybt.setBounds(50, 10, 60, 20);						// ボタン配置
		add(setbt = new Button("設　定"));						// ボタンを加える
		setbt.setBounds(130, 10, 60, 20);						// ボタン配置
		trybt.addActionListener(this);							// ボタンアクション利用可
		setbt.addActionListener(this);							// ボタンアクション利用可
		addMouseListener(this);									// マウスリスナー仕様
		addMouseMotionListener(this);							// マウスモーションリスナー仕様
		// Group 0 tracks the two sprite sheets; run polls this group before deriving the card size
		// from their dimensions.
		mt = new MediaTracker(this);			
		cdimg = getImage(getCodeBase(),"trump.gif");
		mt.addImage(cdimg, 0);
		bkimg = getImage(getCodeBase(),"back.gif");
		mt.addImage(bkimg, 0);
		backnum=1;

		// The frame, title and footer are painted into imgfix once here; later frames only
		// overwrite the play area inside it.
		dspset(gfix);
    }
//------------------------------------------------------------------------------------------------
//	<cardini Method>
//	1.スプライトイメージ生成
//	2.カードサイズ決定
//	3.カードオフセットの決定
//	4.カードセットメソッド呼び出し
//------------------------------------------------------------------------------------------------
	public void cardini(){

		// A fresh tracker replaces the one from init, so run can wait on group 1 for the derived
		// images alone.
		mt = new MediaTracker(this);
		ImageFilter filter =  new DarkFilter();
		ImageProducer producer = new FilteredImageSource(cdimg.getSource(), filter);
		dkimg=createImage(producer);
		mt.addImage(dkimg, 1);
		int i,j;
		for(i=0;i<4;i++){
			for(j=0;j<13;j++){
				// Sheet row i is the suit and column j is the rank minus 1, so k matches the
				// card-number scheme. For example, i=2 and j=4 give card 31, rank 5 of suit 2.
				int k=i*13+j+1;
				cardimg[k] = createImage(new FilteredImageSource(cdimg.getSource(), new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
				darkimg[k] = createImage(new FilteredImageSource(dkimg.getSource(), new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
				mt.addImage(cardimg[k], 1);
				mt.addImage(darkimg[k], 1);
			}
		}

		for(i=0;i<backmax;i++){
			backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(), new CropImageFilter(i*cdw,0,cdw,cdh)));
			mt.addImage(backimg[i], 1);
		}

		// Gap between the ten columns, with the same gap at both edges. With allx=800 and cdw=70,
		// w=(800-700)/11=9.
		w=(allx-cdw*10)/11;
		// Vertical step chosen so that dspm cards fit below the foundation row, then clamped
		// between cdh/6.4 and cdh/5+1. With ally=500 and cdh=96, h=298/15=19, which lies between
		// 15 and 20.
		h=(ally-cdh*2-10)/(dspm-1);
		if(h<(int)(cdh/6.4)){
			h=(int)(cdh/6.4);
		}else if(h>cdh/5+1){
			h=cdh/5+1;
		}
		// Recomputes how many cards fit at the clamped step; in the example above, 298/19+1=16.
		dspm=(ally-cdh*2-10)/h+1;
		// Centers the block vertically: (500-192-285-5)/2=9 in the example. That makes
		// bay=9+96+10=115 and disth=500-115-96=289.
		diy=(ally-cdh*2-h*(dspm-1)-5)/2;		
		// Splits the leftover width between both sides. dix is one column step to the right, which
		// puts the four foundation piles above columns 1, 3, 5 and 7.
		bax=(allx-cdw*10-w*9)/2;
		dix=bax+cdw+w;
		bay=diy+cdh+10;
		disth=ally-bay-cdh;
		// Deals now; run draws the table only after the images of group 1 finish loading.
		restart();
	}
//------------------------------------------------------------------------------------------------
//	<restart Method>
//	1.カード配置変数初期化
//	2.カード配置（必ずバックル可に）
//------------------------------------------------------------------------------------------------
	public void restart(){
		// Clears every column, run start and foundation, so cardset and the move rules start from
		// an empty table.
		int i,j;
		for(i=0;i<10;i++){
			for(j=0;j<31;j++){
				ba[j][i]=0;
			}
			sq[i]=0;
		}
		for(i=0;i<3;i++){
			for(j=0;j<4;j++){
				di[i][j]=0;
			}
		}
		prspl=0;		
		// finishfl true hides the warning, and hntfl false keeps cardcheck from setting a hint
		// selection while it tests deals.
		finishfl=true;
		chofl=false;
		dinum=0;
		difst=0;
		hntfl=false;
		hntcnt=0;
		// Setting mtnum to 2 also resets it after a win animation left it at 17, so the next win
		// animates again.
		mtnum=2;
		// Reshuffles until cardcheck reports a move, so a new game does not open blocked, unless
		// msgfl is off, in which case the first deal is kept.
		do{
			cardset();
		}while(!cardcheck());
	}
//------------------------------------------------------------------------------------------------
//	<cardset Method>
//	1.乱数配列決定（シャッフル）
//	2.カード配置（必ずバックル可に）
//	3.最初の順不順チェック  
//------------------------------------------------------------------------------------------------
	public void cardset(){
		int rd[]=new int[52];
		int i=0,num,es;
	
		for(i=0;i<52;i++){												//1の場合
			rd[i]=i+1;
		}
		// Fisher–Yates shuffle: step i swaps slot i with a random slot from i to 51.
		for(i=0;i<51;i++){
			num=(int)(Math.random()*(52-i));
			es=rd[num+i];
			rd[num+i]=rd[i];
			rd[i]=es;
		}
		// Deals row by row across the ten columns: card i goes to row i/10+1 of column i%10, so
		// i=51 lands in row 6 of column 1.
		for(i=0;i<52;i++){												//2の場合
			num=i/10;
			es=i%10;
			ba[num+1][es]=rd[i];
		}
		// 52 cards fill five rows of ten plus two more, hence counts of 6 for columns 0 and 1 and
		// 5 for the rest. sqncheck then finds each column's ordered run.
		for(i=0;i<10;i++){
			if(i<2){
				ba[0][i]=6;
			}else{
				ba[0][i]=5;
			}
			sqncheck(i,2,true);
		}

	}
//================================================================================================
//			<Handling Events Method>
//================================================================================================
//------------------------------------------------------------------------------------------------
//	<paint Method>
//	Image displays.
//------------------------------------------------------------------------------------------------
    public void paint(Graphics g) {
		// Copies the play area into the framed image, then shows the whole image in one call, so
		// the screen never sees a half-drawn frame.
		gfix.drawImage(imgbf,zx,zy,this);
		g.drawImage(imgfix,0,0,this);
    }
//------------------------------------------------------------------------------------------------
//	<update Method>
//	Paint method call.
//------------------------------------------------------------------------------------------------
	public void update(Graphics g) {
		// Skips the default clear before painting, which would make the screen flicker.
		paint(g);
	}
//------------------------------------------------------------------------------------------------
//	<start Method>
//	run method call after init.
//------------------------------------------------------------------------------------------------
	public void start() {
		// A loader thread is started only while the game is not yet set up; the win-animation
		// thread is started by playgame instead.
		if (th == null && mtnum < 2) {
			th = new Thread(this);
			th.start();
		}
		repaint();
	}
//------------------------------------------------------------------------------------------------
//	<stop Method>
//	stop by stop method call.
//------------------------------------------------------------------------------------------------
	public void stop() {
		// Only drops the reference and does not interrupt a running thread. While loading, th is
		// kept, so start will not launch a second loader.
		if (th != null && mtnum >= 2) {
			th = null;
		}
	}
//------------------------------------------------------------------------------------------------
//	<destroy Method>
//	Back Graphics disposing method call.
//------------------------------------------------------------------------------------------------
    public void destroy() {
        // Releases the three off-screen graphics contexts; nothing may draw into them after this.
        gfix.dispose();
        gbf.dispose();
        gdr.dispose();
        removeMouseListener(this);
		removeMouseMotionListener(this);
    }
//------------------------------------------------------------------------------------------------
//	<run Method>
//	processing
//------------------------------------------------------------------------------------------------
	public void run() {
		// One thread body serves two jobs, chosen by mtnum: the loader while it is below 2, and
		// the win animation when it is exactly 2.
		if(mtnum<2){
			dspfl=true;
			// Polls every 500 ms; checkID with true also starts loading group 0, and openwait
			// blinks the message between polls.
			while (!(mt.checkID(0, true))) {
				openwait(gbf);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {}
			}
			// The card size comes from the card sheet of 13 ranks by 4 suits. The +1 tolerates a
			// sheet one pixel short; for example, a width of 909 gives cdw=910/13=70.
			cdw=(cdimg.getWidth(this)+1)/13;
			cdh=(cdimg.getHeight(this)+1)/4;
			// Number of card backs that fit side by side in back.gif.
			backmax=(bkimg.getWidth(this)+1)/cdw;
			if(backmax>13){
				backmax=13;
			}
			openwait(gbf);
			// Switches the waiting text to "Setting" before the card images are built.
			mtnum=1;
			cardini();
			while (!(mt.checkID(1, true))) {
				openwait(gbf);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {}
			}
			mtnum=2;
			// th is cleared so that a win can create a new thread; start() makes none after this.
			stop();
			playgame(gbf);
			return;
		}else if(mtnum==2){
			int i;
			// Raises mtnum from 3 to 17, so kansei shows one more letter every 150 ms until all 15
			// letters of the win text are drawn.
			for(i=0;i<15;i++){
				mtnum++;
				kansei(gbf);
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {}
			}
			// Clears th. mtnum stays at 17, so later redraws show the whole text at once, and no
			// new animation starts until restart.
			stop();
			return;
		}
	}
//------------------------------------------------------------------------------------------------
//	<openwait Method>
//	Displaying "waiting image" before loading cards image.
//------------------------------------------------------------------------------------------------
	public void openwait(Graphics g){
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.setColor(new Color(255,255,0));
		// Toggles dspfl on every call, so the text is drawn on every other call and blinks at the
		// 500 ms polling rate.
		if(!dspfl){
			dspfl=true;
		}else{
			dspfl=false;
			if(mtnum==0){
				g.drawString("Loading .....", (allx-130)/2,(ally-120)/2);
			}else{
				g.drawString("Setting .....", (allx-130)/2,(ally-120)/2);
			}
		}
		repaint();
	}
//------------------------------------------------------------------------------------------------
//	<kansei Method>
//	Congratulation! display.
//------------------------------------------------------------------------------------------------
	public void kansei(Graphics g){
		// Draws the first mtnum-2 letters, from 1 at mtnum 3 up to 15 at 17. It relies on the font
		// and color that playgame set on the same Graphics before starting the thread.
		g.drawString(kans.substring(0,mtnum-2), (allx-kanlen)/2,ally/2);
		repaint();
	}
//------------------------------------------------------------------------------------------------
//	<dspset Method>
//	Setting display.
//------------------------------------------------------------------------------------------------
	public void dspset(Graphics g){

		// Paints the static frame into imgfix: gold margins, title, footer and a two-tone border
		// around where the play area is copied at zx, zy.
		g.setColor(new Color(208,158,0));
		g.fillRect(0, 0,getSize().width, getSize().height);
		g.setColor(Color.black);
		g.drawRect(5, 5, getSize().width-11, getSize().height-26);
		g.drawLine(5,35,allx+10,35);
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.drawString("F  O  R  T  R  E  S  S", allx-485, 30);
		g.setFont(new Font("TimesRoman", Font.PLAIN, 12));
		g.drawString("Fortress  Ver1.2", 15, ally+54);
		g.drawString("Copyright (c) 2003- Kenji  All rights reserved",allx-235, ally+54);
		g.setColor(new Color(0,96,0));
		g.drawLine(6, 36,allx+9,36);g.drawLine(6, 37,allx+8,37);g.drawLine(6, 38,6,ally+39);g.drawLine(7, 38,7,ally+38);
		g.setColor(new Color(0,158,0));
		g.drawLine(allx+9, 37,allx+9,ally+39);g.drawLine(allx+8, 38,allx+8,ally+39);
		g.drawLine(8, ally+38,allx+7,ally+38);g.drawLine(7, ally+39,allx+7,ally+39);
	}
//------------------------------------------------------------------------------------------------
//	<playgame Method>
//	Main game play display.
//------------------------------------------------------------------------------------------------
	public void playgame(Graphics g){
		int mai;
		int pry,prx,i,j;
		// Redraws the whole play area from state, so every handler can call it after changing ba,
		// di or the selection.
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman", Font.BOLD, 14));
		// Number of cards still off the foundations, drawn right of column 7.
		g.drawString("残り枚数："+(52-dinum), dix+7*(cdw+w)+cdw/3,diy+20);
		g.setColor(new Color(0,158,0));
		// Foundation piles sit two column steps apart; an empty pile shows as an outline.
		for(i=0;i<4;i++){
			prx=dix+i*2*(cdw+w);
			if(di[2][i]==0){
				g.drawRect(prx, diy, cdw-1, cdh-1);
			}else{
				g.drawImage(cardimg[di[2][i]],prx, diy, this);
			}
		}

		for(i=0;i<10;i++){
			mai=ba[0][i];
			prx=bax+i*(cdw+w);
			if(mai>0){
				dsh=h;
				// A column with more than dspm cards is squeezed so that its last card's top lands
				// near bay+disth. With disth=289 and 20 cards, the step is 289/19+1=16.
				if(mai>dspm){
					dsh=disth/(mai-1)+1;
				}	
				// The selected column shows the selected card and every card below it darkened.
				if(chofl&&bfx==i){
					for(j=1;j<=mai;j++){
						pry=bay+j*dsh-dsh;
						if(j>=bfy){
							g.drawImage(darkimg[ba[j][i]], prx, pry, this);
						}else{
							g.drawImage(cardimg[ba[j][i]], prx, pry, this);
						}
					}
				}else{
					for(j=1;j<=mai;j++){
						pry=bay+j*dsh-dsh;
						g.drawImage(cardimg[ba[j][i]], prx, pry, this);
					}
				}

			}else{
				g.drawRect(prx, bay, cdw-1, cdh-1);
			}
		}
		if(!finishfl){
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman", Font.BOLD, 14));
			g.drawString("これ以上、", dix+7*(cdw+w)+cdw/3,diy+50);
			g.drawString("置けません。", dix+7*(cdw+w)+cdw/3,diy+65);
		}

		// When all cards are placed and mtnum is 2, a thread is started whose run spells out the
		// win text. After that mtnum is above 2, so redraws print the full text instead.
		if(dinum==52){
			g.setColor(Color.black);
			g.setFont(f1);
			if(mtnum==2){
				th=new Thread(this);
				th.start();
			}else{
				// Congratulation! display.
				g.drawString(kans, (allx-kanlen)/2,ally/2);
			}
			finishfl=true;
		}
		repaint();

	}
//------------------------------------------------------------------------------------------------
//	<dragimgfx Method>
//	Dragging cards for extra counting cards and limitmessage for BACK display.
//------------------------------------------------------------------------------------------------
	public void dragimgfx(Graphics g){
		// First half of the still drag background, drawn into imgdr: the cleared area, the card
		// count and any warning.
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman", Font.BOLD, 14));
		g.drawString("残り枚数："+(52-dinum), dix+7*(cdw+w)+cdw/3,diy+20);
		if(!finishfl){
			g.setColor(Color.red);
			g.drawString("これ以上、", dix+7*(cdw+w)+cdw/3,diy+50);
			g.drawString("置けません。", dix+7*(cdw+w)+cdw/3,diy+65);
		}

	}
//------------------------------------------------------------------------------------------------
//	<dragimgba Method>
//	Dragging cards for BACK display
//------------------------------------------------------------------------------------------------
	
	public void dragimgba(Graphics g){
		// Second half: the foundations and columns as in playgame, but without the dragged cards.
		int mai,prx,pry,i,j;
		g.setColor(new Color(0,158,0));
		for(i=0;i<4;i++){
			prx=dix+i*2*(cdw+w);
			if(di[2][i]==0){
				g.drawRect(prx, diy, cdw-1, cdh-1);
			}else{
				g.drawImage(cardimg[di[2][i]],prx, diy, this);
			}
		}
		for(i=0;i<10;i++){
			mai=ba[0][i];
			prx=bax+i*(cdw+w);
			if(mai>0){
				dsh=h;
				if(mai>dspm){
					dsh=disth/(mai-1)+1;
				}
				// Only the pressed column differs: the cards above choy are drawn, and if no card
				// stays behind, an empty outline is drawn instead.
				if(chox!=i){
					for(j=1;j<=mai;j++){
						pry=bay+j*dsh-dsh;
						g.drawImage(cardimg[ba[j][i]], prx, pry, this);
					}
				}else if(mai==1||choy==1){
					g.drawRect(prx, bay, cdw-1, cdh-1);
				}else{
					for(j=1;j<choy;j++){
						pry=bay+j*dsh-dsh;
						g.drawImage(cardimg[ba[j][i]], prx, pry, this);
					}
				}
			}else{
				g.drawRect(prx, bay, cdw-1, cdh-1);
			}

		}

	}
//------------------------------------------------------------------------------------------------
//	<dragameba Method>
//	Dragging cards display.
//------------------------------------------------------------------------------------------------
	public void dragameba(Graphics g){
		int mai,i;
		// Restores the still background from imgdr, then draws the dragged cards at the cursor
		// with the same step they had in their column.
		g.drawImage(imgdr,0,0,this);
		mai=ba[0][chox];
		dsh=h;
		if(mai>dspm){
			dsh=disth/(mai-1)+1;
		}
		for(i=choy;i<=mai;i++){
			g.drawImage(cardimg[ba[i][chox]],drx, dry+(i-choy)*dsh, this);
		}
	}
//================================================================================================
//			<ActionListener Methods>
//================================================================================================
//------------------------------------------------------------------------------------------------
//	<actionPerformed Method>
//	Button[ゲーム開始，設定画面呼び出し]
//------------------------------------------------------------------------------------------------
	public void actionPerformed(ActionEvent e) {
		// Start button: a new deal with the current rules.
		if (e.getSource() == trybt) {
			restart();
			playgame(gbf);
		}else if (e.getSource() == setbt) {
			// chngfl is cleared first and read after setVisible returns; only a true value
			// restarts, so rule changes take effect with a new deal.
			chngfl=false;
			SetFrt setei=new SetFrt(getFrame(),"設　　定　　変　　更",true);
			setei.setVisible(true);
			if(chngfl){
				chngfl=false;
				restart();
				playgame(gbf);
			}
		}
	}
//================================================================================================
//			<MouseListener,MouseMotionListener Methods>
//================================================================================================
//------------------------------------------------------------------------------------------------
//	<mousePressed Method>
//	Check place of press.
//------------------------------------------------------------------------------------------------
	public void mousePressed(MouseEvent e) {
		// Coordinates are shifted into the play area to match the layout values.
		int x = e.getX()-zx;
		int y = e.getY()-zy;
		int i,j,sitenx,siteny,taka,mai;

		// Each press clears the previous hit and any hint. A press on empty table leaves prspl at
		// 0, and the release then only rechecks moves.
		drgst=true;
		sitenx=0;
		siteny=0;
		prspl=0;
		chox=0;
		choy=0;
		hntfl=false;

		dr1stx=x;
		dr1sty=y;
		// The foundation row is hit-tested first. Its x range runs from column 1 to the end of
		// column 7, but only the four pile slots within it count.
		if(x>dix&&x<=dix+w*6+cdw*7&&y>diy&&y<=diy+cdh){	
			for(i=0;i<4;i++){
				sitenx=dix+i*2*(cdw+w);
				if(x>=sitenx&&x<=sitenx+cdw){
					chox=i;
					prspl=2;
					return;
				}
			}

		}else{
			for(i=0;i<10;i++){
				sitenx=bax+i*(cdw+w);
				if(x>=sitenx&&x<sitenx+cdw){

					mai=ba[0][i];
					if(mai>0){
						dsh=h;
						if(mai>dspm){
							dsh=disth/(mai-1)+1;
						}
						// Each card is hit over its visible strip of height dsh, except the last,
						// which is fully visible and is hit over the whole cdh. The first match
						// from the top wins.
						for(j=1;j<=mai;j++){
							siteny=bay+j*dsh-dsh;
							taka=dsh;
							if(j==mai){
								taka=cdh;
							}
							if(y>=siteny&&y<siteny+taka){
								distx=x-sitenx;
								disty=y-siteny;
								chox=i;
								choy=j;
								prspl=1;
								return;
							}
						}
					}else{
						// An empty column is a target with choy 0.
						if(y>=bay&&y<bay+cdh){
							chox=i;
							prspl=1;
							return;
						}
					}
				}
			}
		}
	}
//------------------------------------------------------------------------------------------------
//	<mouseReleased Method>
//	Cards moving for select to put place,and display.
//	Checking completed.
//------------------------------------------------------------------------------------------------
	public void mouseReleased(MouseEvent e) {
		int x = e.getX()-zx;
		int y = e.getY()-zy;
		int i,j,mai,bfnum,nxnum,num,canx=0,cany=0,rlspl=0,sitenx,taka,siteny;
		boolean okfl;

		// Same hit test as mousePressed, recording the release target in canx, cany and rlspl
		// without touching the press fields.
		if(x>dix&&x<=dix+w*6+cdw*7&&y>diy&&y<=diy+cdh){	
			for(i=0;i<4;i++){
				sitenx=dix+i*2*(cdw+w);
				if(x>=sitenx&&x<=sitenx+cdw){
					canx=i;
					rlspl=2;
					break;
				}
			}
		}else{
			search:for(i=0;i<10;i++){
				sitenx=bax+i*(cdw+w);
				if(x>=sitenx&&x<sitenx+cdw){
					mai=ba[0][i];
					if(mai>0){
						dsh=h;
						if(mai>dspm){
							dsh=disth/(mai-1)+1;
						}

						for(j=1;j<=mai;j++){
							siteny=bay+j*dsh-dsh;
							taka=dsh;
							if(j==mai){
								taka=cdh;
							}
							if(y>=siteny&&y<siteny+taka){
								canx=i;
								cany=j;
								rlspl=1;
								break search;
							}
						}
					}else{
						if(y>=bay&&y<bay+cdh){
							canx=i;
							rlspl=1;
							break;
						}
					}
				}
			}
		}
		sitenx=Math.abs(x-dr1stx);
		siteny=Math.abs(y-dr1sty);

		// A click means little movement and the same target as the press. It selects a card, or,
		// when a selection is active, places it.
		if(sitenx<7&&siteny<7&&prspl>0&&chox==canx&&choy==cany){					//選択を行う場合
			if(!chofl){															//結果基準条件
				if(prspl==1){													//基準条件
					mai=ba[0][chox];
					if(mai>0){
						// Clicking a column's last card first tries to send it straight to a
						// foundation; it is selected only if that fails.
						if(choy==mai){
							bfnum=ba[mai][chox];
							if(!daiken(bfnum,1,canx,true,0)){
								chofl=true;
								bfpl=1;
								bfx=chox;
								bfy=choy;
							}
						}else if(sqfl==1){
							if(sq[canx]==cany){
								chofl=true;
								bfpl=1;
								bfx=chox;
								bfy=choy;
							}
						}else if(sqfl==2){
							if(cany>=sq[canx]){
								chofl=true;
								bfpl=1;
								bfx=chox;
								bfy=choy;
							}
						}
					}
				}
			}else{														//置き場所基準条件
				num=ba[0][bfx];
				bfnum=ba[bfy][bfx];
				switch(rlspl){
				case 1:
					if(bfpl==1&&bfx!=canx){
						mai=ba[0][canx];
						nxnum=ba[mai][canx];
						// The target's last card must accept the moved card, and the result must
						// stay within 30 cards. For example, 20 cards plus the tail from row 3 of
						// a 12-card column gives 20+12-3=29, under 30, for a new count of 30.
						if(bfnum>0&&checkset(nxnum,bfnum,2,true)&&mai+num-bfy<30){
							for(i=bfy;i<=num;i++){
								ba[mai+i-bfy+1][canx]=ba[i][bfx];
								ba[i][bfx]=0;
							}
							ba[0][canx]=mai+num-bfy+1;
							ba[0][bfx]=bfy-1;
							// The source's run start is recomputed only when the run moved as a
							// whole. The target's run start stays valid because checkset joins
							// cards with the same rank and suit test that sqncheck applies.
							if(sq[bfx]==bfy){
								sqncheck(bfx,2,true);
							}
							if(mai==0){
								sq[canx]=1;
							}
						}
					}
					break;
				case 2:
					// Only a column's last card may go to a foundation, and only to the pile
					// released on.
					if(num==bfy&&bfnum>0&&bfpl==1){
						daiken(bfnum,1,bfx,true,canx+1);
					}
					break;
				}
				// Any second click ends the selection, whether or not the move was made.
				chofl=false;
				bfpl=0;
			}
		}else if(prspl>0&&!chofl){														//動かす場合
			if(prspl==1){													//基準条件
				num=ba[0][chox];
				bfnum=ba[choy][chox];
				if(bfnum>0){
					switch(rlspl){
					case 1:
						if(chox!=canx){
							okfl=false;
							if(choy==num){
								okfl=true;
							}else if(sqfl==1){
								if(sq[chox]==choy){
									okfl=true;
								}
							}else if(sqfl==2){
								if(choy>=sq[chox]){
									okfl=true;
								}
							}
							if(okfl){
								mai=ba[0][canx];
								nxnum=ba[mai][canx];
								if(checkset(nxnum,bfnum,2,true)){
									if(mai+num-choy<30){
										for(i=choy;i<=num;i++){
											ba[mai+i-choy+1][canx]=ba[i][chox];
											ba[i][chox]=0;
										}
										ba[0][canx]=mai+num-choy+1;
										ba[0][chox]=choy-1;
										if(sq[chox]==choy){
											sqncheck(chox,2,true);
										}
										if(mai==0){
											sq[canx]=1;
										}
									}
								}
							}
						}
						break;
					case 2:
						if(num==choy){
							daiken(bfnum,1,chox,true,canx+1);
						}
						break;
					}
				}
			}
			chofl=false;												
		}
		// Every release rechecks whether any move remains, which drives the warning in playgame.
		finishfl=cardcheck();
		playgame(gbf);
	}
//------------------------------------------------------------------------------------------------
//	<mouseClicked Method>
//	For displaying possible hint.
//------------------------------------------------------------------------------------------------
	public void mouseClicked(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		int p = e.getButton();

		// Uses raw coordinates: a right-button click in the strip above the frame at the top right
		// counts toward a hint.
		if(x>allx+10&&y<10&&p==3){
			hntcnt++;
			// On the second such click, cardcheck runs with hntfl set and stores the first move it
			// finds as the selection; playgame then shows it darkened.
			if(hntcnt==2){
				hntcnt=0;
				hntfl=true;
				chofl=false;
				bfpl=0;
				bfx=0;
				bfy=0;
				cardcheck();
				playgame(gbf);
			}
		}
	}
	public void	mouseEntered(MouseEvent e) {}
	
	public void	mouseExited(MouseEvent e) {}
//------------------------------------------------------------------------------------------------
//	<mouseMoved Method>
//	Pointer move and set flag after CLICKES.
//------------------------------------------------------------------------------------------------
	public void	mouseMoved(MouseEvent e) {
		// Any move resets the count, so the two hint clicks must come without moving the mouse.
		hntcnt=0;
		hntfl=false;
	}
//------------------------------------------------------------------------------------------------
//	<mouseDragged Method>
//	For card selected, and display BACK after selected.
//------------------------------------------------------------------------------------------------
	public void	mouseDragged(MouseEvent e) {
		int x = e.getX()-zx;
		int y = e.getY()-zy;
		int mai;

		// Only a press on a column card with no selection can be dragged. Any card may be dragged,
		// but mouseReleased decides whether the move is allowed.
		if(prspl==1&&!chofl){
			drx=x-distx;
			dry=y-disty;
			mai=ba[0][chox];
			if(mai>0){
				// The still background is built once per drag; later events only draw the moving
				// cards over it.
				if(drgst){
					drgst=false;
					dragimgfx(gdr);
					dragimgba(gdr);
				}
				dragameba(gbf);
				repaint();
			}
		}
	}
//================================================================================================
//			<UserDefined Methods>
//================================================================================================
//------------------------------------------------------------------------------------------------
//	<checkset Method>
//	Checking card set rule and MOVE possible or not.
//------------------------------------------------------------------------------------------------
	public boolean checkset(int nn,int bn,int ud,boolean akfl){
		// Tests whether card bn may be placed on card nn; nn 0 means an empty column, and bn 0
		// always fails.
		int nc,ns,bc,bs;
		boolean flg=false;
		boolean ofl=false;

		if(bn>0){
			nc=(nn-1)%13+1;
			ns=(nn-1)/13;
			bc=(bn-1)%13+1;
			bs=(bn-1)/13;
			if(nn==0){
				switch(bafl){
				case 1:					//KING
					if(bc==13){
						flg=true;
					}
					break;
				case 2:					//どこでも
					flg=true;
					break;
				// Allows the rank just below the foundation start, wrapping from ace to king:
				// difst 5 admits a 4, and difst 1 admits a king.
				case 3:					//SAME
					if(difst==1){
						if(bc==13){
							flg=true;
						}
					}else{
						if(bc==difst-1){
							flg=true;
						}
					}
					break;
				}
			}else{
				if(bc>0){
					// ud 0 wants bn one rank below nn, 1 one rank above, and 2 either, with akfl
					// making ace and king neighbours. The shown callers pass 2 and true, so a 9
					// fits on an 8 or a 10, and a king fits on an ace.
					switch(ud){
					case 0:
						if(akfl&&nc==1){
							nc=14;
						}
						if(bc+1==nc){
							ofl=true;
						}
						break;
					case 1:
						if(akfl&&nc==13){
							nc=0;
						}
						if(bc-1==nc){
							ofl=true;
						}
						break;
					case 2:
						if(akfl){
							if((bc==1&&nc==13)||(bc==13&&nc==1)){
								ofl=true;
							}
						}
						if(!ofl){
							if((bc-1==nc)||(bc+1==nc)){
								ofl=true;
							}
						}
						break;
					}			
					if(ofl){
						switch(stfl){
						case 0:					//同じ
							if(bs==ns){
								flg=true;
							}
							break;
						case 1:					//違う
							if(bs%2!=ns%2){
								flg=true;
							}
							break;
						case 2:					//同色
							if(bs%2==ns%2){
								flg=true;
							}
							break;
						case 3:					//どこでも
							flg=true;
							break;
						}
					}
				}
			}
		}
		return flg;
	}
//------------------------------------------------------------------------------------------------
//	<daiken Method>
//	Checking card set rule for moving to your platform.
//	You can put after KING if you can.
//	You must put same suit if you can. 
//------------------------------------------------------------------------------------------------
	public boolean daiken(int num,int pl,int xx,boolean ff,int dp){
		// Tries to put card num on a foundation: dp 0 searches the piles in order, while dp 1 to 4
		// tests only pile dp-1. With ff false it only reports; with ff true it also places the
		// card and, for pl 1, removes the last card of column xx, so callers must pass that
		// column's last card.
		int ncd,nst,bcd,bst,mai,stn,i;
		boolean sfl=false;
		if(num>0){
			ncd=(num-1)%13+1;
			nst=(num-1)/13;
			stn=0;
			if(dp>0){
				dp--;
				bst=di[0][dp];
				bcd=di[1][dp];
				// An empty pile takes any card before the first foundation card is placed, and
				// afterwards only rank difst, of any suit.
				if(bcd==0){
					if(difst==0){
						sfl=true;
						stn=dp;
					}else if(ncd==difst){
						sfl=true;
						stn=dp;
					}
				}else{
					// Piles build upward in one suit and wrap from king to ace: with difst 5, a
					// pile runs from 5 to king, then from ace to 4.
					if(bcd==13){
						bcd=0;
					}
					if(bcd+1==ncd&&bst==nst){
						sfl=true;
						stn=dp;
					}
				}
			}else{
				// While no foundation card exists, any card is accepted and goes to pile 0.
				if(difst!=0){


					for(i=0;i<4;i++){
						bst=di[0][i];
						bcd=di[1][i];
						stn=i;
						if(bcd==0){
							if(ncd==difst){
								sfl=true;
								break;
							}
						}else{
							if(bcd==13){
								bcd=0;
							}
							if(bcd+1==ncd&&bst==nst){
								sfl=true;
								break;
							}
						}
					}

				}else{
					sfl=true;
				}
			}
			// Commits the move; the first card placed fixes difst.
			if(sfl&&ff){
				if(difst==0){
					difst=ncd;
				}
				di[1][stn]=ncd;
				di[2][stn]=num;
				dinum++;
				di[0][stn]=nst;
				switch(pl){																	//元は場
				case 1:
					mai=ba[0][xx];
					ba[mai][xx]=0;
					ba[0][xx]--;
					// If the removed card was the start of the run, the run is recomputed for the
					// shortened column.
					if(sq[xx]==mai){
						sqncheck(xx,2,true);
					}
					break;
				}
			}
		}
		return sfl;
	}
//------------------------------------------------------------------------------------------------
//	<sqncheck Method>
//	Checking completed.
//------------------------------------------------------------------------------------------------
	public void sqncheck(int x,int ud,boolean akfl){
		// Finds sq[x] by walking up from the last card while each pair passes checkset's rank and
		// suit test; the row after the first failing pair is the run start. For example, with stfl
		// 3 and a column of 9, 3, 4, 5, the pairs 5-4 and 4-3 pass, 3-9 fails at row 1, and sq
		// becomes 2.
		int bfnum,nxnum,num,i,bfcd,nxcd,bfst,nxst;
		boolean fl;
		num=ba[0][x];
		sq[x]=1;
		// A single card is a run of its own, so sq stays 1; an empty column gets 0.
		if(num>1){
			bfnum=ba[num][x];
			bfcd=(bfnum-1)%13+1;
			bfst=(bfnum-1)/13;
			for(i=num-1;i>0;i--){
				fl=false;
				nxnum=ba[i][x];
				nxcd=(nxnum-1)%13+1;
				nxst=(nxnum-1)/13;
				switch(ud){
				case 0:
					if(akfl&&nxcd==1){
						nxcd=14;
					}
					if(bfcd+1==nxcd){
						fl=true;
					}
					break;
				case 1:
					if(akfl&&nxcd==13){
						nxcd=0;
					}
					if(bfcd-1==nxcd){
						fl=true;
					}
					break;
				case 2:
					if(akfl){
						if((bfcd==1&&nxcd==13)||(bfcd==13&&nxcd==1)){
							fl=true;
						}
					}
					if(!fl){
						if((bfcd-1==nxcd)||(bfcd+1==nxcd)){
							fl=true;
						}
					}
					break;
				}			
				if(fl){
					switch(stfl){
					case 0:					//同じ
						if(bfst!=nxst){
							fl=false;
						}
						break;
					case 1:					//違う
						if(bfst%2==nxst%2){
							fl=false;
						}
						break;
					case 2:					//同色
						if(bfst%2!=nxst%2){
							fl=false;
						}
						break;
					}
				}
				if(!fl){
					sq[x]=i+1;
					break;
				}
				bfcd=nxcd;
				bfst=nxst;
			}
		}else if(num==0){
			sq[x]=0;
		}
		return;
	}
//------------------------------------------------------------------------------------------------
//	<cardcheck Method>
//	Checking patterns about where you can put into which place.
//	And you can extra counting cards to your platform.
//------------------------------------------------------------------------------------------------
	public boolean cardcheck(){
		// Scans for the first available move and reports whether any exists; with hntfl set, it
		// also stores that move as the selection.
		int i,j,mai,num,nnum,bnum;
		boolean chkfl=false;
		scan:for(i=0;i<10;i++){
			mai=ba[0][i];
			if(mai>0){
				nnum=ba[mai][i];
				// A column's last card that fits a foundation is enough.
				if(daiken(nnum,1,i,false,0)){
					if(hntfl){
						bfx=i;
						bfy=mai;
						bfpl=1;
						chofl=true;
					}
					chkfl=true;
					break;
				}
				for(j=0;j<10;j++){
					num=ba[0][j];
					if(i!=j&&num>0){
						// With sqfl 1, column j's run must move as a unit, so its first card is
						// tested against column i's last card together with the 30-card limit;
						// otherwise only column j's last card is tested.
						if(sqfl==1){
							bnum=ba[sq[j]][j];
							if(checkset(nnum,bnum,2,true)&mai+num-sq[j]<30){
								if(hntfl){
									bfx=j;
									bfy=sq[j];
									bfpl=1;
									chofl=true;
								}
								chkfl=true;
								break scan;
							}
						}else{
							bnum=ba[num][j];
							if(checkset(nnum,bnum,2,true)&mai<30){
								if(hntfl){
									bfx=j;
									bfy=num;
									bfpl=1;
									chofl=true;
								}
								chkfl=true;
								break scan;
							}
						}
					}
				}
			}else if(bafl>0){
				// With bafl 2, an empty column accepts any card, so a move exists. The hint picks
				// a column with more than one card whose run does not start at row 1.
				if(bafl==2){				//どこでもＢＷ可
					if(hntfl){
						for(j=0;j<10;j++){
							num=ba[0][j];
							if(i!=j&&num>1&&sq[j]>1){
								bfx=j;
								bfy=num;
								bfpl=1;
								chofl=true;
								if(sqfl==1){
									bfy=sq[j];
								}
								break;
							}
						}
					}
					chkfl=true;
					break;
				}else{
					// Otherwise, another column of two or more cards must offer a last card (or,
					// with sqfl 1, a run start below row 1) that checkset accepts on an empty
					// column.
					for(j=0;j<10;j++){
						num=ba[0][j];
						if(i!=j&&num>1){
							if(sqfl==1){
								bnum=ba[sq[j]][j];
								if(checkset(0,bnum,2,true)&&sq[j]>1){
									if(hntfl){
										bfx=j;
										bfy=sq[j];
										bfpl=1;
										chofl=true;
									}
									chkfl=true;
									break scan;
								}
							}else{
								bnum=ba[num][j];
								if(checkset(0,bnum,2,true)){
									if(hntfl){
										bfx=j;
										bfy=num;
										bfpl=1;
										chofl=true;
									}
									chkfl=true;
									break scan;
								}
							}
						}
					}
				}
			}
		}
		// With msgfl off, or once the game is won, the answer is always true.
		if(!msgfl||dinum==52){
			chkfl=true;
		}
		return chkfl;
	}
//------------------------------------------------------------------------------------------------
//	<getFrame Method>
//	For obtaining Parent Frame.
//------------------------------------------------------------------------------------------------
	public Frame getFrame(){
		// Walks up the container chain to the enclosing Frame, used as the owner of the settings
		// dialog; it returns null when there is none.
		Container parent=getParent();
		while (!(parent instanceof Frame)
					&&(parent)!=null){
			parent=parent.getParent();
		}
		return (Frame)parent;
	}
}
