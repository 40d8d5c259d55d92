/*
 * Runs a solitaire card game as an applet: a card sheet and a card-back sheet are loaded, cut into
 * single cards with darkened copies, and dealt as four foundation cards plus eight columns of six,
 * with two empty reserve slots. The player moves column tops and reserve cards onto foundations in
 * rising rank, wrapping from K to A, by clicking or dragging. A background thread waits for the
 * images, lays out the table and deals, and later replays a letter-by-letter win message. Every
 * change is redrawn into the play-area buffer gbf, which paint copies into the framed buffer gfix;
 * mtnum marks loading, setting, play and win animation.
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

public class stalactites extends Applet implements ActionListener , MouseListener ,
                                                   MouseMotionListener , Runnable{

	private static final long serialVersionUID = 1L;
	/**
	 * Filled by cardini at index sheet row * 13 + sheet column + 1, so card numbers run 1 to 52;
	 * the other slots stay null.
	 */
	Image[] cardimg = new Image[54];    //トランプ画像
	Image[] darkimg = new Image[54];    //トランプ画像(暗く)
	static Image[] backimg = new Image[13];      //裏向きカード
	Image cdimg;       //トランプ
	Image bkimg;       //裏向きカード
	Image dkimg;       //トランプ(暗く)
	Graphics gfix;     //表示固定用
	Graphics gbf;      //表示用
	Graphics gdr;      //ドラッグ用
	Image imgfix;
	Image imgbf;
	Image imgdr;
	MediaTracker mt;
	Thread th = null;

	int mtnum;         //mediatrackerの状態
	/**
	 * Row 0 holds the card number shown on each of the four foundations, row 1 its rank 1 to 13,
	 * row 2 how many cards the foundation holds, starting at 1 and capped at 13 by daiken.
	 */
	int[][] di = new int[3][4];  //置き場（最大4組）
	/**
	 * Column i holds ba[0][i] cards in rows 1 up to that count, top card last; cards only enter an
	 * empty column, so a column never holds more than the six dealt.
	 */
	int[][] ba = new int[7][8];  //石柱（0段目は枚数）
	/**
	 * Card numbers in the two reserve slots; 0 marks an empty slot.
	 */
	int[] sk = new int[2];       //ストック（表向き）

	static int cdw;             //カード幅
	static int cdh;             //カード高さ
	int w;               //カード間隙(幅)
	int h;               //カード間隙(高さ)
	/**
	 * Starts at 4 for the dealt foundation cards and rises with each placement; 52 means every
	 * card is on a foundation.
	 */
	int dinum;           //置き場のカード枚数

	Color lncol;   //フレーム色
	Color bkcol;   //背景色
	Button trybt;  //リトライボタン
	Button setbt;  //設定ボタン

	int bax;   //石柱X座標
	int bay;   //石柱Y座標
	int dix;   //置き場X座標
	int diy;   //置き場Y座標
	int skx;   //ストックX座標
	int sky;   //ストックY座標
	static int backmax;  //裏向きカード種類数
	static int backnum;  //裏向きカード表示種類
	int prspl;    //クリック位置(1:置き場、2:石柱、3:ストック)
	int chox;     //クリックした場所のX座標(置き場番号)
	int choy;     //クリックした場所のY座標(石柱番号)
	boolean chofl;   //カード選択フラグ
	int bfpl;     //選択時の位置(1:置き場、2:石柱、3:ストック)
	int bfx;      //選択時のX座標(置き場番号)
	int bfy;      //選択時のY座標(石柱番号)
	boolean drgst;   //ドラッグモード
	int drx;     //ドラッグ座標
	int dry;     //ドラッグ座標
	int distx;   //カーソルとクリック位置の差(X)
	int disty;   //カーソルとクリック位置の差(Y)
	int dr1stx;  //ドラッグ開始座標
	int dr1sty;  //ドラッグ開始座標
	boolean dspfl;  //ロード中点滅フラグ
	boolean finishfl;   //カード移動可能フラグ
	static boolean chngfl;   //設定変更フラグ
	static boolean bafl;     //石柱移動可フラグ
	static boolean msgfl;    //終了メッセージ表示フラグ
	boolean hntfl;           //ヒント表示フラグ
	int hntcnt;              //ヒント用クリックカウント

	/**
	 * Offset at which gbf is drawn into gfix; the mouse handlers subtract it to get play-area
	 * coordinates.
	 */
	final int zx = 8;              //移動
	final int zy = 38;             //移動
	int allx;           //全体幅
	int ally;           //全体高さ
	Font f1 = new Font("TimesRoman",Font.BOLD,30);    //クリア表示用フォント
	String kans = "CONGRATULATION!";                  //クリア表示メッセージ
	/**
	 * Measured once at construction so kansei and playgame can center the message.
	 */
	int kanlen = getFontMetrics(f1).stringWidth(kans);//クリア表示メッセージ幅

	/**
	 * Sizes the play area inside the frame drawn by dspset and creates three off-screen buffers:
	 * gfix for the whole applet, gbf and gdr for the play area. The images are only queued here;
	 * loading is driven by the thread that start launches while mtnum is still 0.
	 */
	public void init(){                            //アプレット初期化
		setLayout(null);
		allx = this.getSize().width - 16;          //全体幅
		ally = this.getSize().height - 61;         //全体高さ
		setBackground(new Color(208,158,0));
		setForeground(Color.black);
		imgfix = createImage(getSize().width,getSize().height);
		gfix = imgfix.getGraphics();
		// This green is what getBackground returns when playgame and openwait clear the play area.
		setBackground(new Color(0,128,0));
		setForeground(Color.black);
		imgbf = createImage(allx,ally);
		gbf = imgbf.getGraphics();
		imgdr = createImage(allx,ally);
		gdr = imgdr.getGraphics();
		dspfl = true;                    //ロード中メッセージのフラッシュモード
		bafl = false;                    //石柱移動不可
		msgfl = true;                    //終了メッセージOK
		//「開始」ボタン作成
		add(trybt = new Button("開　始"));
		trybt.setBounds(50,10,60,20);            //座標・幅・高さ
		//「設定」ボタン作成
		add(setbt = new Button("設　定"));
		setbt.setBounds(130,10,60,20);            //座標・幅・高さ
		//ボタンのアクション登録
		trybt.addActionListener(this);
		setbt.addActionListener(this);
		//マウス・アクションの登録
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		//イメージのロード(トランプ)
		mt = new MediaTracker(this);
		// Both sheets are tracked under ID 0, which run waits on before it can read card sizes.
		cdimg = getImage(getCodeBase(),"trump.gif");
		mt.addImage(cdimg,0);
		//イメージのロード(裏向きカード)
		bkimg = getImage(getCodeBase(),"back.gif");
		mt.addImage(bkimg,0);
		backnum = 1;       //裏向きカード種類(1)
		dspset(gfix);
	}

	public void cardini(){                         //トランプ作成
		int i,j,k;
		// A new tracker is made so that ID 1 covers only the derived images; run waits on it after
		// this method returns.
		mt = new MediaTracker(this);

		//暗くしたカードのイメ－ジ作成
		ImageFilter filter = new DarkFilter();
		ImageProducer producer = new FilteredImageSource(cdimg.getSource(),filter);
		dkimg = createImage(producer);
		mt.addImage(dkimg,1);

		//通常カード・暗カードのイメージ作成
		for(i = 0; i < 4; i++){
			for(j = 0; j < 13; j++){
				// Example: sheet row 1, column 0 gives card 14.
				k = i * 13 + j + 1;
				cardimg[k] = createImage(new FilteredImageSource(
							cdimg.getSource(),
							new CropImageFilter(j * cdw,i * cdh,cdw,cdh)));
				darkimg[k] = createImage(new FilteredImageSource(
							dkimg.getSource(),
							new CropImageFilter(j * cdw,i * cdh,cdw,cdh)));
				mt.addImage(cardimg[k],1);
				mt.addImage(darkimg[k],1);
			}
		}

		//裏向きカードのイメージ作成
		for(i = 0; i < backmax; i++){
			backimg[i] = createImage(new FilteredImageSource(
						bkimg.getSource(),
						new CropImageFilter(i * cdw,0,cdw,cdh)));
			mt.addImage(backimg[i],1);
		}

		//場所の決定
		w = (allx - cdw * 8 - 50) / 7;
		if(w > 20)w = 20;
		h = (ally - 40 - cdh * 3) / 5;
		if(h > 20)h = 20;
		// hs splits the leftover height into four gaps; with the numbers above hs = (400 - 270 -
		// 90) / 4 = 10, so diy 10, bay 110, and sky 110 + 90 + 10 + 90 = 300.
		int hs = (ally - cdh * 3 - h * 5) / 4;
		diy = hs;
		bax = (allx - cdw * 8 - w * 7) / 2;
		// Foundations line up with columns 2 to 5 and the reserve slots with columns 3 and 4.
		dix = bax + (cdw + w) * 2;
		bay = diy + cdh + hs;
		skx = dix + cdw + w;
		sky = bay + cdh + hs + h * 5;
		//ゲーム初期化
		restart();
	}

	/**
	 * Resets every column to six cards, clears foundations, reserve and selection, and sets mtnum
	 * to 2 so a later win starts the message animation, then deals.
	 */
	public void restart(){                         //リトライ
		int i,j;

		//オープン枚数をクリア
		for(i = 0; i < 8; i++){
			ba[0][i] = 6;
			for(j = 1; j < 7; j++){
				ba[j][i] = 0;
			}
		}
		for(i = 0; i < 4; i++){
			di[0][i] = 0;
			di[1][i] = 0;
			di[2][i] = 0;
		}
		for(i = 0; i < 2; i++){
			sk[i] = 0;    //ストック(表)初期化
		}

		prspl = 0;    //クリック位置初期化
		finishfl = true;
		chofl = false;
		this.mtnum = 2;
		hntfl = false;
		hntcnt = 0;

		// With both reserve slots just cleared, cardcheck counts them as free space and returns
		// true, so the first deal is kept.
		do{
			cardset();     //トランプ配置
		}while(!cardcheck());  //残りカードが移動できない配置だった場合配置しなおし
	}

	public void cardset(){                         //トランプ配置
		int[] rd = new int[52];
		int i,j,k,num,es;

		//カード番号作成
		for(i = 0; i < 52; i++){
			rd[i] = i + 1;
		}

		//ランダムにカードを並べ替え
		for(i = 0; i < 51; i++){
			// Fisher-Yates shuffle: each step swaps position i with a random position from i to
			// 51.
			num = (int)(Math.random() * (52 - i));
			es = rd[num + i];
			rd[num + i] =rd[i];
			rd[i] = es;
		}

		//石柱などに配置
		dinum = 4;
		// Shuffle positions 0 to 3 open the foundations; the other 48 fill row j across columns k,
		// e.g. position 12 lands in row 2, column 0.
		for(j = 1, k = 0, i = 0; i < 52; i++){
			if(i < 4){
				es = rd[i];
				di[0][i] = es;
				// Rank from card number: card 27 gives (26 % 13) + 1 = 1.
				di[1][i] = (es - 1) % 13 + 1;
				di[2][i] = 1;
			}else{
				ba[j][k] = rd[i];
				if(++k == 8){
					j++;
					k = 0;
				}
			}
		}
	}

	public void paint(Graphics g){
		// The play area is composited into the framed buffer, then the whole buffer reaches the
		// screen in one draw.
		gfix.drawImage(imgbf,zx,zy,this);              //表示用イメージ貼り付け
		g.drawImage(imgfix,0,0,this);
	}

	/**
	 * Overridden so the screen is not cleared before paint, which avoids flicker.
	 */
	public void update(Graphics g){                //update処理(１回描きだし)
		this.paint(g);
	}

	public void start(){                           //スレッド作成
		// The loader thread is only started while images are still loading (mtnum 0 or 1).
		if(this.th == null && this.mtnum < 2){
			this.th = new Thread(this);
			this.th.start();
		}
		this.repaint();
	}

	public void stop(){                            //スレッド停止
		// Only drops the reference once loading is done; the thread itself ends when run returns.
		if(this.th != null && this.mtnum >= 2){
			this.th = null;
		}
	}

	public void destroy(){                         //消滅処理
		gfix.dispose();
		gbf.dispose();
		gdr.dispose();
		this.removeMouseListener(this);
		this.removeMouseMotionListener(this);
	}

	public void run(){
		int i;
		// mtnum other than 2 means loading; the value 2 is seen here only when playgame starts a
		// thread for a win.
		if(this.mtnum != 2){
			this.dspfl = true;
			// checkID with true starts loading ID 0 and returns true once done; openwait runs
			// every 500 ms meanwhile.
			while(!(mt.checkID(0,true))){  //(裏)カード
				openwait(gbf);
				try{
					Thread.sleep(500);
				}catch(InterruptedException e){
				}
			}
			// The sheet is 13 cards wide and 4 high; e.g. a width of 935 gives (935 + 1) / 13 =
			// 72.
			cdw = (cdimg.getWidth(this) + 1) / 13;  //トランプカードのサイズ
			cdh = (cdimg.getHeight(this) + 1) / 4;
			// Example: a back sheet 432 wide with cdw 72 gives 433 / 72 = 6 backs.
			backmax = (bkimg.getWidth(this) + 1) / cdw;
			if(backmax > 13)backmax = 13;  //裏向きカードは最大13種類
			openwait(gbf);
			// Switches the waiting text from Loading to Setting.
			this.mtnum = 1;
			cardini();                                 //トランプ作成
			while(!(mt.checkID(1,true))){  //(表)カード
				openwait(gbf);
				try{
					Thread.sleep(500);
				}catch(InterruptedException e){
				}
			}
			// mtnum 2 marks play; stop then clears th.
			this.mtnum = 2;
			stop();
			playgame(gbf);             //表示
			return;
		}
		if(this.mtnum == 2){
			// Each frame raises mtnum from 3 to 17 and kansei shows mtnum - 2 letters, so the
			// 15-letter message grows one letter per 150 ms; mtnum stays 17 afterwards, which
			// makes playgame draw the full message directly.
			for(i = 0; i < 15; i++){
				this.mtnum++;
				kansei(gbf);
				try{
					Thread.sleep(150);
				}catch(InterruptedException e){
				}
			}
			stop();
			return;
		}
	}

	public void openwait(Graphics g){
		// Clears the play area each call; dspfl flips every call and text is drawn only when it
		// was true, so the message blinks across run's 500 ms sleeps.
		g.setColor(this.getBackground());
		g.fillRect(0,0,allx,ally);
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.setColor(new Color(255,255,0));
		if(!this.dspfl){
			this.dspfl = true;
		}else{
			this.dspfl = false;
			if(this.mtnum == 0)
				g.drawString("Loading .....",(allx - 130) / 2,(ally - 120) / 2);
			else
				g.drawString("Setting .....",(allx - 130) / 2,(ally - 120) / 2);
		}
		this.repaint();
	}

	public void kansei(Graphics g){
		// Draws over the previous, shorter prefix at the same spot without clearing; font and
		// color are the ones playgame set before starting the thread.
		g.drawString(kans.substring(0,this.mtnum - 2),(allx - kanlen) / 2,ally / 2);
		this.repaint();
	}
	public void dspset(Graphics g){
		//背景
		g.setColor(new Color(208,158,0));
		g.fillRect(0,0,this.getSize().width,this.getSize().height);
		//内枠
		g.setColor(new Color(0,0,0));
		g.drawRect(5,5,this.getSize().width - 11,this.getSize().height - 26);
		//タイトル線
		g.drawLine(5,35,allx+10,35);
		//タイトル
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.drawString("S T A L A C T I T E S",allx - 485,30);
		//メッセージ
		g.setFont(new Font("TimesRoman",Font.PLAIN,12));
		g.drawString("STALACTITES  Ver1.3",15,ally+54);
		g.drawString("Copyright (c) 2001- Kaede  All rights reserved",allx-235,ally+54);

		//立体に見せるために縁を別色に
		g.setColor(new Color(0,96,0));
		g.drawLine(6,36,allx+9,36);
		g.drawLine(6,37,allx+8,37);
		g.drawLine(6,38,6,ally+39);
		g.drawLine(7,38,7,ally+38);
		g.setColor(new Color(0,158,0));
		g.drawLine(allx + 9,37,allx + 9,ally + 39);
		g.drawLine(allx + 8,38,allx + 8,ally + 39);
		g.drawLine(8,ally + 38,allx + 7,ally + 38);
		g.drawLine(7,ally + 39,allx + 7,ally + 39);
	}

	public void playgame(Graphics g){              //トランプ作成・表示処理

		int i,j,num,prx,pry;

		// Redraws the whole play area into gbf from di, sk and ba; a selected card (chofl with
		// bfpl, bfx, bfy) comes from darkimg, and empty slots and columns are drawn as outlines.
		g.setColor(this.getBackground());
		g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		g.drawString("残り枚数　：　"+(52 - this.dinum),bax + 10,diy + 20);
		//置き場描画
		g.setColor(new Color(0,158,0));
		for(i = 0; i < 4 ; i++){
			prx = dix + i * (cdw + w);
			num = di[1][i];
			g.drawImage(cardimg[di[0][i]],prx,diy,this);
		}

		//ストック左
		if(sk[0] == 0){
			g.drawRect(skx,sky,cdw,cdh);
		}else{
			if(this.chofl && this.bfpl == 3 && this.bfx == 0){
				g.drawImage(darkimg[sk[0]],skx,sky,this);
			}else{
				g.drawImage(cardimg[sk[0]],skx,sky,this);
			}
		}

		//ストック右
		if(sk[1] == 0){
			g.drawRect(skx + cdw + w,sky,cdw,cdh);
		}else{
			if(this.chofl && this.bfpl == 3 && this.bfx == 1){
				g.drawImage(darkimg[sk[1]],skx + cdw + w,sky,this);
			}else{
				g.drawImage(cardimg[sk[1]],skx + cdw + w,sky,this);
			}
		}

		//石柱描画
		for(i = 0; i < 8; i++){
			num = ba[0][i];
			if(num > 0){
				for(j = 1; j <= num; j++){
					prx = bax + i * (cdw + w);
					// Cards in a column are fanned down by h each, so card j sits at bay + (j - 1)
					// * h.
					pry = bay + j * h - h;
					if(this.chofl && this.bfpl == 2 && this.bfx == i && this.bfy == j){
						g.drawImage(darkimg[ba[j][i]],prx,pry,this);
					}else{
						g.drawImage(cardimg[ba[j][i]],prx,pry,this);
					}
				}
			}else{
				g.drawRect(bax + i * (cdw + w),bay,cdw,cdh);
			}
		}

		// finishfl false means cardcheck found neither a legal move nor free space.
		if(!this.finishfl){
			g.setColor(Color.red);
			g.drawString("これ以上、",bax + 10,diy + 50);
			g.drawString("置けません。",bax + 10,diy + 70);
		}

		// On a win with mtnum 2 a thread runs the animation in run; after it, mtnum is 17 and the
		// message is drawn here instead.
		if(dinum == 52){
			g.setColor(Color.black);
			g.setFont(f1);
			if(this.mtnum == 2){
				th = new Thread(this);
				th.start();
			}else{
				g.drawString(kans,(allx - kanlen) / 2,ally / 2);
			}
			this.finishfl = true;
		}
		this.repaint();
	}

	public void dragimgfix(Graphics g){                  //固定表示部分

		//背景
		g.setColor(this.getBackground());
		g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		g.drawString("残り枚数　：　"+(52 - this.dinum),bax + 10,diy + 20);
		//置き場表示
		for(int i = 0; i < 4 ; i++){
			int prx = dix + i * (cdw + w);
			g.drawImage(cardimg[di[0][i]],prx,diy,this);
		}
		if(!this.finishfl){
			g.setColor(Color.red);
			g.drawString("これ以上、",bax + 10,diy + 50);
			g.drawString("置けません。",bax + 10,diy + 70);
		}
	}

	public void dragimgba(Graphics g){             //ドラッグ元が石柱の場合

		//ストック左
		g.setColor(new Color(0,158,0));
		if(sk[0] == 0){
			g.drawRect(skx,sky,cdw,cdh);
		}else{
			g.drawImage(cardimg[sk[0]],skx,sky,this);
		}

		//ストック右
		if(sk[1] == 0){
			g.drawRect(skx + cdw + w,sky,cdw,cdh);
		}else{
			g.drawImage(cardimg[sk[1]],skx + cdw + w,sky,this);
		}

		//その他石柱
		for(int i = 0; i < 8; i++){
			int num = ba[0][i];
			// Column chox is drawn one card shorter, hiding its top card.
			if(i == chox && num > 0){
				num--;
			}
			if(num > 0){
				for(int j = 1; j <= num; j++){
					int prx = bax + i * (cdw + w);
					int pry = bay + j * h - h;
					g.drawImage(cardimg[ba[j][i]],prx,pry,this);
				}
			}else{
				g.drawRect(bax + i * (cdw + w),bay,cdw,cdh);
			}
		}
	}

	public void dragimgsk(Graphics g){             //ドラッグ元がストックの場合

		// Same for a drag from the reserve: slot chox is drawn as an empty outline.
		g.setColor(new Color(0,158,0));
		//ストック左
		if(sk[0] == 0){
			g.drawRect(skx,sky,cdw,cdh);
		}else{
			if(this.chox == 1){
				g.drawImage(cardimg[sk[0]],skx,sky,this);
			}else if(this.chox == 0){
				g.drawRect(skx,sky,cdw,cdh);
			}
		}

		//ストック右
		if(sk[1] == 0){
			g.drawRect(skx + cdw + w,sky,cdw,cdh);
		}else{
			if(this.chox == 0){
				g.drawImage(cardimg[sk[1]],skx + cdw + w,sky,this);
			}else if(this.chox == 1){
				g.drawRect(skx + cdw + w,sky,cdw,cdh);
			}
		}

		//石柱表示
		for(int i = 0; i < 8; i++){
			int num = ba[0][i];
			if(num > 0){
				for(int j = 1; j <= num; j++){
					int prx = bax + i * (cdw + w);
					int pry = bay + j * h - h;
					g.drawImage(cardimg[ba[j][i]],prx,pry,this);
				}
			}else{
				g.drawRect(bax + i * (cdw + w),bay,cdw,cdh);
			}
		}
	}

	public void dragameba(Graphics g){             //ドラッグ表示部分(石柱から）
		// Copies the snapshot to gbf and draws the held card at drx, dry, so each drag event costs
		// two image draws.
		g.drawImage(this.imgdr,0,0,this);
		g.drawImage(cardimg[ba[choy][chox]],drx,dry,this);
	}

	public void dragamesk(Graphics g){             //ドラッグ表示部分(ストックから）
		g.drawImage(this.imgdr,0,0,this);
		g.drawImage(cardimg[sk[chox]],drx,dry,this);
	}

	public void actionPerformed(ActionEvent e){    //ボタンが押されたとき
		if(e.getSource() == trybt){                //リトライ
			restart();                    //ゲーム初期化
			playgame(gbf);                //表示
		}else if(e.getSource() == setbt){          //設定変更
			// chngfl is cleared before the dialog is shown and checked once setVisible returns;
			// only when it is then set is the game redealt.
			chngfl = false;
			StltSet setei = new StltSet(this.getFrame(),"設　　定　　変　　更",true);
			setei.setVisible(true);
			if(chngfl){
				chngfl = false;
				restart();
				playgame(gbf);
			}
		}
	}

	public void mousePressed(MouseEvent e){        //マウスボタンが押されたとき
		int x,y;
		int sitenx,siteny;
		// Hit-tests foundations, columns and reserve in that order and records the source in
		// prspl, chox and choy; a press between slots leaves prspl 0.
		x = e.getX() - zx;
		y = e.getY() - zy;
		this.drgst = true;
		this.hntfl = false;
		sitenx = 0;
		siteny = 0;
		prspl = 0;   //クリック位置
		chox = 0;    //クリックした位置のx座標(置き場番号）
		choy = 0;    //クリックした位置のy座標(石柱並び）
		dr1stx = x;  //ドラッグ開始位置x
		dr1sty = y;  //ドラッグ開始位置y

		//置き場からクリック
		if(x >= dix && x < dix + 4 * cdw + 3 * w &&
		   y >= diy && y < diy + cdh){
			for(int i = 0; i < 4; i++){
				sitenx = dix + (cdw + w) * i;
				if(x >= sitenx && x <= sitenx + cdw){
					prspl = 1;
					chox = i;
					break;
				}
			}
		}
		//石柱からクリック
		else if(x >= bax && x <= bax + 8 * cdw + 7 * w &&
				y >= bay && y <= bay + cdh + 5 * h){
			// Only a column's top card is hit, at its fanned position; an empty column is hit
			// through its outline with choy left 0.
			for(int i = 0; i < 8; i++){
				sitenx = bax + i * (cdw + w);
				if(x >= sitenx && x <= sitenx + cdw){
					int num = ba[0][i];
					if(num > 0){
						siteny = bay + num * h - h;
						if(y >= siteny && y <= siteny + cdh){
							prspl = 2;
							chox = i;
							choy = num;
							// The grab offset keeps the card at the same spot under the cursor
							// while dragging.
							distx = x - sitenx;       //ホールドよりカーソルx位置
							disty = y - siteny;       //ホールドよりカーソルy位置
							break;
						}
					}else{
						if(y >= bay && y <= bay + cdh){
							prspl = 2;
							chox = i;
							break;
						}
					}
				}
			}
		}
		//ストックからクリック
		else if(x >= skx && x <= skx + 2 * cdw + 1 * w &&
				y >= sky && y <= sky + cdh){
			for(int i = 0; i < 2; i++){
				sitenx = skx + i * (cdw + w);
				if(x >= sitenx && x <= sitenx + cdw){
					prspl = 3;
					chox = i;
					distx = x - sitenx;
					disty = y - sky;
					break;
				}
			}
		}
	}

	public void mouseReleased(MouseEvent e){       //マウスボタンが放されたとき
		int x,y;
		int rlspl,canx,cany,num;
		// Hit-tests the release point the same way into rlspl, canx and cany, handles it as a
		// click or a drag, then rechecks for moves and redraws.
		x = e.getX() - zx;
		y = e.getY() - zy;
		rlspl = 0;
		canx = 0;
		cany = 0;

		//置き場
		if(x >= dix && x < dix + 4 * cdw + 3 * w &&
		   y >= diy && y < diy + cdh){
			for(int i = 0; i < 4; i++){
				int sitenx = dix + (cdw + w) * i;
				if(x >= sitenx && x <= sitenx + cdw){
					rlspl = 1;
					canx = i;
					break;
				}
			}
		}else if(x >= bax && x <= bax + 8 * cdw + 7 * w &&
				 y >= bay && y <= bay + cdh + 5 * h){
			for(int i = 0; i < 8; i++){
				int sitenx = bax + i * (cdw + w);
				if(x >= sitenx && x <= sitenx + cdw){
					num = ba[0][i];
					if(num > 0){
						int siteny = bay + num * h - h;
						if(y >= siteny && y <= siteny + cdh){
							rlspl = 2;
							canx = i;
							cany = num;
							break;
						}
					}else{
						if(y >= bay && y <= bay + cdh){
							rlspl = 2;
							canx = i;
							cany = 0;
							break;
						}
					}
				}
			}
		}else if(x >= skx && x <= skx + 2 * cdw + 1 * w &&
				 y >= sky && y <= sky + cdh){
			for(int i = 0; i < 2; i++){
				int sitenx = skx + i * (cdw + w);
				if(x >= sitenx && x <= sitenx + cdw){
					rlspl = 3;
					canx = i;
					break;
				}
			}
		}

		// A release within 6 pixels of the press, on the same spot, counts as a click; anything
		// else is a drag to the release point.
		int sitenx = Math.abs(x - dr1stx);
		int siteny = Math.abs(y - dr1sty);
		//クリック動作（カード移動）
		if(sitenx < 7 && siteny < 7 && prspl > 0 &&
		   chox == canx && cany == choy && prspl == rlspl){
			// Unselected click: the card goes to the first foundation it fits; if none fits, it
			// becomes the selection and is drawn dark.
			if(!this.chofl){
				switch(rlspl){
					case 2:    //石柱からの場合
						num = ba[0][canx];
						if(num > 0 && num == cany){
							num = ba[cany][canx];
							if(!daiken(num,2,canx,true,0)){  //移動不可・・・カード選択
								this.bfpl = 2;
								this.bfx = canx;
								this.bfy = cany;
								this.chofl = true;
							}
						}
						break;
					case 3:    //ストックから
						num = sk[canx];
						if(num > 0){
							if(!daiken(num,3,canx,true,0)){   //移動不可・・・カード選択
								this.bfpl = 3;
								this.bfx = canx;
								this.chofl = true;
							}
						}
						break;
					default:
						break;
				}
			}else{   //既にカードが選択されている場合
				// With a card selected, any click clears the selection and, if the target allows,
				// moves that card: to the chosen foundation, to an empty column when bafl is set,
				// or from a column to an empty reserve slot.
				this.chofl = false;
				switch(rlspl){
					case 1:    //置き場へ
						switch(this.bfpl){
							case 2:
								num = ba[0][bfx];
								// canx + 1 because daiken reads 0 as a search of all foundations.
								daiken(ba[num][bfx],2,bfx,true,canx + 1);
								break;
							case 3:
								daiken(sk[bfx],3,bfx,true,canx + 1);
								break;
							default:
								break;
						}
						break;
					case 2:    //石柱へ
						if(bafl && this.bfpl == 2 && ba[0][canx] == 0){
							ba[1][canx] = ba[bfy][bfx];
							ba[0][canx]++;
							ba[bfy][bfx] = 0;
							ba[0][bfx]--;
						}
						break;
					case 3:    //ストックへ
						if(this.bfpl == 2 && sk[canx] == 0){
							sk[canx] = ba[bfy][bfx];
							ba[0][bfx]--;
							ba[bfy][bfx] = 0;
						}
						break;
					default:
						break;
				}
			}
		}else{  //ドラッグ動作（カード移動）
			// A drag from a column needs the source to still be its top card (num == choy);
			// reserve cards only go to foundations.
			switch(rlspl){
				case 1:    //置き場へ（ドラッグ）
					switch(prspl){
						case 2:
							num = ba[0][chox];
							if(num > 0 && num == choy){
								num = ba[choy][chox];
								daiken(num,2,chox,true,canx + 1);
							}
							break;
						case 3:
							if(sk[chox] > 0){
								daiken(sk[chox],3,chox,true,canx + 1);
							}
							break;
						default:
							break;
					}
					break;
				case 2:    //石柱へ（ドラッグ）
					if(bafl && prspl == 2 && ba[0][canx] == 0){
						num = ba[0][chox];
						if(num > 0 && num == choy){
							ba[1][canx] = ba[choy][chox];
							ba[0][canx]++;
							ba[choy][chox] = 0;
							ba[0][chox]--;
						}
					}
					break;
				case 3:    //ストックへ（ドラッグ）
					if(prspl == 2 && sk[canx] == 0){
						num = ba[0][chox];
						if(num > 0 && num == choy){
							sk[canx] = ba[choy][chox];
							ba[0][chox]--;
							ba[choy][chox] = 0;
						}
					}
					break;
				default:
					break;
			}
			this.chofl = false;
		}
		// Rechecked after every release so playgame can show the no-moves message.
		finishfl = cardcheck();
		playgame(gbf);  //カード移動表示
	}

	public void mouseClicked(MouseEvent e){        //マウスボタンをクリックした時(ヒント)
		int x,y,p;
		x = e.getX();
		y = e.getY();
		p = e.getButton();
		// A right click (button 3) in the top-right corner outside the play frame, in raw applet
		// coordinates, counts toward a hint; the second one clears the selection and lets
		// cardcheck select the first movable card.
		if(x > allx + 10 && y < 10 && p == 3){
			hntcnt++;
			if(hntcnt == 2){
				//選択解除
				this.chofl = false;
				this.bfx = 0;
				this.bfy = 0;
				this.bfpl = 0;
				hntcnt = 0;
				//ヒント点灯
				hntfl = true;
				finishfl = cardcheck();
				playgame(gbf);
			}
		}
	}
	public void mouseEntered(MouseEvent e){        //ここでは未使用(マウスが入った)

	}
	public void mouseExited(MouseEvent e){         //ここでは未使用(マウスが外れた)
	}
	public void mouseMoved(MouseEvent e){          //ヒントカウント要素(マウスが移動)
		// Any plain mouse movement resets the hint count, so both hint clicks must come without
		// moving.
		hntcnt = 0;
		hntfl = false;
	}
	public void mouseDragged(MouseEvent e){        //マウスがドラッグされた
		int x,y;
		x = e.getX() - zx;
		y = e.getY() - zy;
		// Only column and reserve sources are dragged, and not while a card is selected; the first
		// event builds the gdr snapshot, later ones only composite.
		if(this.prspl > 1 && !this.chofl){
			//カーソルとホールド座標の差分で新しい位置を計算
			this.drx = x - this.distx;            //ドラッグ表示x座標
			this.dry = y - this.disty;            //ドラッグ表示y座標
			if(this.drgst){  //ドラッグ初回時
				this.drgst = false;
				//表示固定部分描画
				this.dragimgfix(gdr);
				switch(prspl){
					case 2:
						if(this.ba[0][this.chox] > 0)   //move元からカードを抜いたものを表示
							this.dragimgba(gdr);
						break;
					case 3:
						if(this.sk[this.chox] > 0)      //move元からカードを抜いたものを表示
							this.dragimgsk(gdr);
						break;
					default:
						break;
				}
			}
			switch(prspl){
				case 2:
					if(this.ba[0][this.chox] > 0)   //move元含めたカードを表示
						this.dragameba(gbf);
					break;
				case 3:
					if(this.sk[this.chox] > 0)      //move元含めたカードを表示
						this.dragamesk(gbf);
					break;
				default:
					break;
			}
			this.repaint();
		}
	}

	public boolean daiken(int num,int pl,int xx,boolean ff,int dp){   //置き場にカード配置

		// Tests, and when ff is true performs, placing card num on a foundation: dp 0 tries each
		// foundation in order, dp 1 to 4 picks one. pl 2 then removes the top of column xx and pl
		// 3 empties reserve slot xx.
		boolean sfl = false;
		int stn = 0;
		if(num > 0){
			int ncd = (num - 1) % 13 + 1;  //置き場へ移動するカードのエース＝1となるNo.
			if(dp <= 0){  //置き場指定なし(置き場すべて確認)
				for(int i = 0; i < 4; i++){
					int bcd = di[1][i];  //置き場に配置されたカードのエース＝1となるNo.
					stn = i;
					if(bcd == 13)bcd = 0;  //置き場のカードがKだったら一旦0に
					// Fits when the rank is one above the foundation's with K counted as 0, and
					// the foundation holds under 13 cards; e.g. a K foundation takes rank 1, one
					// showing 12 takes card 26 (rank 13).
					if(bcd + 1 == ncd && di[2][i] < 13){  //前カードの位置+1＝新カード位置
						sfl = true;
						break;
					}
				}
			}else{          //置き場指定あり
				dp--;       //置き場指定（１～４⇒０～３）に
				stn = dp;
				int bcd = di[1][dp];    //置き場に配置されたカードのエース＝1となるNo.
				if(bcd == 13)bcd = 0;   //置き場のカードがKだったら一旦0に
				if(bcd + 1 == ncd && di[2][dp] < 13){ //前カードの位置+1＝新カード位置
					sfl = true;
				}
			}
			if(sfl && ff){   //置き場へカード移動
				di[0][stn] = num;        //カード表示位置
				di[1][stn] = ncd;        //カードNo
				di[2][stn]++;
				dinum++;
				//元カードを非表示に
				switch(pl){
					case 2: //石柱から
						// Removes the column's current top card, so callers pass that top card as
						// num.
						num = ba[0][xx];  //石柱指定
						ba[num][xx] = 0;
						ba[0][xx]--;
						break;
					case 3: //ストックから
						sk[xx] = 0;
						break;
					default:
						break;
				}
			}
		}
		return sfl;
	}

	public boolean cardcheck(){                    //移動可能なカードがあるかチェック

		int i,num;
		boolean chkfl = false;
		// Returns true if a column top or reserve card fits a foundation, if a reserve slot (or,
		// with bafl, a column) is empty, or if msgfl is false or all 52 cards are placed.
		int spc = 0;
		if(sk[0] == 0)spc++;
		if(sk[1] == 0)spc++;
		if(bafl){
			for(i = 0; i < 8; i++){
				if(ba[0][i] == 0)spc++;
			}
		}
		for(i = 0; i < 8; i++){
			num = ba[0][i];     //カードの重なり枚数
			if(num > 0){
				// ff is false, so daiken only tests; with hntfl set the first movable card found
				// is marked as the selection for playgame to darken.
				if(daiken(ba[num][i],2,i,false,0)){  //置けるカードチェック
					if(this.hntfl){
						this.bfx = i;
						this.bfy = num;
						this.bfpl = 2;
						this.chofl = true;
					}
					chkfl = true;
					break;
				}
			}
		}
		if(!chkfl){
			if(sk[0] > 0 && daiken(sk[0],3,0,false,0)){
				if(this.hntfl){
					this.bfx = 0;
					this.bfpl = 3;
					this.chofl = true;
				}
				chkfl = true;
			}
		}
		if(!chkfl){
			if(sk[1] > 0 && daiken(sk[1],3,0,false,0)){
				if(this.hntfl){
					this.bfx = 1;
					this.bfpl = 3;
					this.chofl = true;
				}
				chkfl = true;
			}
		}
		// 空き場所があるかのチェック
		if(!chkfl){
			if(spc > 0)chkfl = true;
		}
		// ゲームクリア
		if(!msgfl || this.dinum == 52){
			chkfl = true;
		}
		return chkfl;
	}

	public Frame getFrame(){            //親フレーム取得
		// Walks up the container chain to the first Frame, used as the dialog owner; returns null
		// when none is found.
		Container parent = this.getParent();
		while(!(parent instanceof Frame) && parent != null){
			parent = parent.getParent();
		}
		return (Frame)parent;
	}
}
