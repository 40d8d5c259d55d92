/*
 * Runs a patience card game as an applet. It slices one sheet of card faces and one sheet of backs
 * into images, deals 24 cards into eight columns of three and 28 into a draw pile, and lets the
 * player move cards between the columns, three stacks and four foundations, either by clicking to
 * select or by dragging. A worker thread first waits for the images and builds them while mtnum
 * counts up; it is started again only to animate the win message. All game drawing goes into
 * imgbf, which paint places at offset zx,zy inside the framed imgfix, so every mouse handler
 * subtracts that offset first. Each mouse release applies a move to the ba, st, di and te arrays,
 * calls cardcheck to learn whether any move is left, and redraws through playgame, while the
 * static rule switches steer checkset, daiken and sqncheck.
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

/**
 * Runnable lets the applet itself be the body of thread th; run branches on mtnum to choose
 * between the loading work and the win animation.
 */
public class bristol extends Applet implements ActionListener ,MouseListener ,MouseMotionListener ,Runnable{
	private static final long serialVersionUID = 1L;
	/* 定数等 */
	
	/*カード画像*/
	Image cardimg[] =new Image[54];/* 密画像 */
	Image darkimg[] =new Image[54];/* 暗画像 */
	/**
	 * Only the first backmax slots are filled by cardini; backnum chooses which one playgame draws
	 * on the draw pile.
	 */
	static Image backimg[] =new Image[13];/* 裏面画像 */
	
	/*　その他画像　*/
	Image cdimg,bkimg, dkimg;/* 元のgifファイル */
	
	/*　グラフィックス　*/
	Graphics gfix,gbf,gdr;/* バッファ用のグラフィック */
	Image     imgfix,imgbf,imgdr;/* バッファ */
	MediaTracker mt;
	Thread th = null;
	/**
	 * During the win animation run keeps incrementing it past 3, up to 17, and kansei uses mtnum-2
	 * as the number of message letters to show.
	 */
	int    mtnum;/* 0…ダウンロード中　1…画像初期化中　2…初期化完了・アニメ中　3…アニメ終了 */
	
	/*　その他　*/
	int te[]=new int[28];/* テーブル */
	/**
	 * For foundation i, row 0 holds the suit index of its top card, row 1 its rank 1 to 13 (0
	 * while empty), and row 2 its card number, which is what playgame draws.
	 */
	int di[][] =new int[3][4];/* スート,カード番号,カード画像配列番号 */
	/**
	 * Column i keeps its card count in ba[0][i] and its cards in rows 1 to count, row 1 drawn
	 * highest and the last row being the exposed card; moves are limited so the count never
	 * exceeds 30.
	 */
	int ba[][]=new int [31][8];/* ベース */
	/**
	 * sq[i] is the row where the bottom run of column i starts, as computed by sqncheck: 0 when
	 * the column is empty, 1 when the whole column is one run.
	 */
	int sq[]=new int [8];	/*何枚目からシークエンス（フラグ代わり）*/
	/**
	 * Stack i keeps its count in st[0][i] and its cards in rows 1 upward, the last being the top.
	 * Stacks receive cards only from dealing, and each pass starts with empty stacks and at most
	 * 28 cards, so the ceil(28/3)=10 deals fill at most rows 1 to 10.
	 */
	int st[][]=new int[11][3];/* スタック */
	
	/*　専用設定系　*/
	static int cdw,cdh;/* カード画像のサイズ */
	static int backmax;/* 裏面の数 */
	static int backnum;/* 裏面の種類 */
	static boolean chngfl;/* 設定が変更されたかどうか判定  */

	/*　ルール設定系　*/
	static boolean difl;/* 連番の条件　false=同スート自由　true=同スート */
	/**
	 * Read by checkset only when the target column is empty (target card number 0); with 0 or any
	 * unlisted value nothing may be placed there.
	 */
	static int bafl;/*何で埋めるか　0..何を置いても埋められない　1=Kのみ　2=全部　3＝連番＿カードのみ　*/
	static boolean tefl;/*テーブルカードがめくり引っくり返しかどうか　false=引っくり返しなし　true=引っくり返し*/
	/**
	 * Colors come from the parity of the suit index, so suits 0 and 2 count as one color and 1 and
	 * 3 as the other; checkset and sqncheck use the same test.
	 */
	static int stfl;/*シークエンスの時の並び順判定  0=同スート　1=異色　2=同色　3=自由*/
	static int sqfl;/*　シークエンスルール　0=無し　1=サイクル　2=ウェーバリー　*/
	static boolean msgfl;/*「これ以上・・・」のメッセージ出力判定　true=出力する　false=しない*/

	/* 変数 */
	int w,h;/* カードとカードの幅・高さ */
	int hd;/* ダイヤ画像の間の幅 */
	int tenum,dinum,stnum;/* テーブル、ダイヤ、スタックの枚数 */
	/**
	 * An empty foundation accepts only a card of this rank; with bafl 3 an empty column accepts
	 * rank difst-1, or a K when difst is 1.
	 */
	int difst;/* 連番の崩し  1=A　2=2 …　13=K */
	Button trybt,setbt;
	int tex,tey;/* テーブルの表示位置 */
	int bax,bay;/* ベースの表示位置 */
	int dix,diy;/* ダイヤの表示位置 */
	int stx,sty;/* スタックの表示位置 */
	/**
	 * disth is the height a column may use below bay before its last card's full height; dsh is
	 * the vertical step between cards, recomputed from the count wherever a column is drawn or
	 * hit-tested.
	 */
	int disth,dsh;/*カードの縦の空白・カードの間の幅*/
	/**
	 * Starts at 16 for the layout formula in cardini, which then replaces it with the number of
	 * cards that fit at the clamped step h; longer columns use a step derived from disth instead.
	 */
	int dspm=16;/* カードを半分位置で見せる枚数*/
	/* ドラッグに関する変数 */
	int prspl;/*。どこかを押したら 1=ベース　2=テーブル　3=スタック　４＝ダイヤ */
	/**
	 * For a column press chox is the column and choy the row (0 on an empty column); for a stack
	 * chox is its index; for a foundation choy is its index.
	 */
	int chox,choy;/*押したカードの列・行 */
	/**
	 * True while a card is selected by clicking or picked by the hint; the selection is then
	 * described by bfx, bfy and bfpl, and a later click on a target completes the move.
	 */
	boolean chofl;/*カードを取っているかどうかのフラグ　*/
	boolean drgst;/*ドラッグ中？ */
	int drx,dry;/*ドラッグするカードの位置 */
	int distx,disty;/* カードの座標とマウスの位置の差（左上から） */
	int dr1stx,dr1sty;/*ドラッグ処理のために・・・最初に押した座標を保管*/
	boolean dspfl;/*待ち時間の表示判定*/
	boolean finishfl;/*カードが動かせるかどうか*/
	
	/*　ヒント用変数　*/
	int bfx;/*カードを取る セーブ用 */
	int bfy;/*カードを取る セーブ用 */
	/**
	 * playgame darkens column bfx from row bfy when this is 1, or the top of stack bfx when it is
	 * 3.
	 */
	int bfpl;/*どこの山のカードか　1= 8列の山　2=テーブル 3=スタック*/
	boolean hntfl;/*ヒント表示モードの判定*/
	/**
	 * Counts right-clicks in the hint corner; mouseMoved resets it, so the two clicks must come
	 * without moving the mouse.
	 */
	int hntcnt;/*ヒント表示開始のための右クリックの数*/
	
	/*　カード画像再調整用の変数　（一部ドラッグ用としても使用）*/
	final int zx=8;/*　x,y座標ずらし変数　*/
	/**
	 * Offset of the play area imgbf inside the window image; paint draws imgbf at this point and
	 * the mouse handlers subtract it from event coordinates.
	 */
	final int zy=38;
	int allx,ally;/* ウィンドウ幅 */
	
	/*　おめでとうメッセージ待ち　*/
	Font f1 = new Font("TimesRoman", Font.BOLD, 30);/*　お祝いメッセージのフォント　*/
	String kans="CONGRATULATION!";/*　メッセージ文字列 */
	/**
	 * Measured once with the message font so the win text can be centred at (allx-kanlen)/2.
	 */
	int kanlen=getFontMetrics(f1).stringWidth(kans);/*　メッセージ文字列の幅　*/
	
	public void init() {
		
		setLayout(null);/* ボタン等の配置 */

		// The play area is 16 pixels narrower and 61 pixels shorter than the applet: 8 pixels on
		// each side, 38 above for the buttons and title, and the rest below for the footer text.
		allx=getSize().width-16;/*マージン分減らしたサイズ　*/
		ally=getSize().height-61;
		
		/* バッファ画像の作成 */
		setBackground(new Color(208,158,0));
		setForeground(Color.black);
		// imgfix covers the whole applet and keeps the title and frame drawn once by dspset,
		// because paint only overwrites its play-area rectangle.
		imgfix = createImage(getSize().width,getSize().height);
		gfix = imgfix.getGraphics();

		setBackground(new Color(0,128,0));/*背景色を緑に*/
		setForeground(Color.black);/*テキスト色を黒に*/

		/* バッファ画像の作成 */
		imgbf = createImage(allx, ally);
        gbf = imgbf.getGraphics();
        /*　ドラッグ用画像　*/
        imgdr = createImage(allx,ally);
		gdr = imgdr.getGraphics();
		
		dspfl = true;
		mtnum = 0;
		difst = 1;/* デフォルトはA */
		/* 開始ボタン */
		add(trybt = new Button("開　始"));
		trybt.setBounds(50,10,60,20);
		/* 設定ボタン */
		add(setbt = new Button("設　定"));
		setbt.setBounds(130,10,60,20);
		
		/* コントロール */
		trybt.addActionListener(this);
		setbt.addActionListener(this);
		/*マウス関連*/
		addMouseListener(this);
		addMouseMotionListener(this);
		
		/* 設定系の値の初期化 */
		mt = new MediaTracker(this);/*カード画像追加*/
		// Both sheets are registered under tracker ID 0, which run polls before it reads their
		// sizes.
		cdimg = getImage(getCodeBase(),"trump.gif");
		mt.addImage(cdimg, 0);
		
		bkimg = getImage(getCodeBase(),"back.gif");
		mt.addImage(bkimg, 0);
		
		difl=false;/* 解禁条件デフォはスート自由 */
		bafl=0;/*　ベース初期設定　なにもおけない*/
		tefl=false;/*　テーブル初期設定　返しなし*/
		stfl=3;/*　スタック＝自由*/
		sqfl=0;/*　シークエンス＝無し*/
		backnum=1;/* デフォルトは1 */
		msgfl=true;/*「これ以上・・・」のメッセージ出力判定　true=出力する　false=しない*/
		// Drawn into imgfix once; nothing redraws this layer later.
		dspset(gfix);
	}

/* クラスの初期化 */
	/* カードの画像化 */
	public void cardini() {
		int j,k;
		// A new tracker replaces the one from init; run waits on ID 1 of this object after cardini
		// returns, so every sliced image must be added here before that wait begins.
		mt = new MediaTracker(this);/*カード画像追加*/
		/* 暗画像の生成 */
		ImageFilter filter = new DarkFilter();
		ImageProducer producer = new FilteredImageSource(
                                             cdimg.getSource(), filter);
		dkimg = createImage(producer);/* 暗画像の生成(つまりフィルターをかけた画像) */
		mt.addImage(dkimg, 1);/*　暗画像追加*/

		/* カード画像の切り出し */
		for(int i=0;i<4;i++) {/* i=スート */
			for(j=0;j<13;j++) {/* j=カード番号　0=Ａ … 12=Ｋ */
				// Example: suit 2 with j=4 gives 2*13+4+1=31. Each face is the cell in column j
				// and row i of the sheet, cdw by cdh pixels, and its dark copy is cut at the same
				// place from the filtered sheet.
				k=i*13+j+1;/*　配列番号 */
						/* 密画像の切り出し */
				cardimg[k] = createImage(new FilteredImageSource(cdimg.getSource(),	new CropImageFilter(j*cdw, i*cdh, cdw, cdh)));
				/* 暗画像の切り出し */
				darkimg[k] = createImage(new FilteredImageSource(dkimg.getSource(),	new CropImageFilter(j*cdw, i*cdh, cdw, cdh)));
				mt.addImage(cardimg[k], 1);
				mt.addImage(darkimg[k], 1);
			}
		}
						/* 裏面の切り出し */
				for(int i=0;i<backmax;i++) {
					// Backs sit side by side in one row of the back sheet, one card width each.
					backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(),	new CropImageFilter(i*cdw,0, cdw, cdh)));
					mt.addImage(backimg[i], 1);
				}
				
				// Subtracts nine card widths and 30 pixels of margin and splits the rest into
				// seven gaps; allx 784 and cdw 71 give (784-639-30)/7=16.
				w=(allx-cdw*9-30)/7;/* カードとカードの間の幅*/
				// The step between overlapping cards is chosen so 16 cards fit above the two card
				// heights reserved at the bottom, then clamped between cdh/6.4 and cdh/5+1; for
				// cdh 96 that range is 15 to 20.
				h=(ally-cdh*2-10)/(dspm-1);
				if(h<(int)(cdh/6.4)) {
					h=(int)(cdh/6.4);
				}
				else if(h>(cdh/5)+1) {
					h=(cdh/5)+1;
				}
				// With ally 500 and cdh 96 the step is 298/15=19, and dspm becomes 298/19+1=16.
				dspm=((ally-cdh*2-10)/h)+1;
				bax=10; /* 初期 10 */
				bay=5;	/* 初期 5 */

				dix=allx-cdw-10;/* ダイヤ画像の表示位置　X座標 */
				diy=bay;

				// The draw pile sits under the third column near the bottom of the area, and the
				// three stacks follow to its right at the same column spacing.
				tex=bax+(cdw+w)*2;/* テーブルの表示位置 */
				tey=ally-cdh-5;

				stx=tex+cdw+w;/* スタックの表示位置 */
				sty=tey;

				// Spreads the four foundation cards over the full height with three equal gaps.
				hd=(ally-(cdh*4)-10)/3;/*ダイヤの間の幅 */
				disth=ally-bay-cdh;/*　カードの表示位置で高さの限界*/

				// cardini ends by dealing, so the first game is ready before run draws it; restart
				// also sets mtnum to 2.
				restart();/* ゲームを初期化 */
			}


/* ゲームを復帰(リスタート) */
	public void restart() {
		int i,j;/* カウンタ */

			/* ダイヤ、ベースとスタックをクリア */
			for(i=0;i<4;i++) {
				// Every pile is emptied so that card numbers from the previous game cannot survive
				// in rows the new deal does not overwrite.
				for(j=0;j<3;j++)
					di[j][i]=0;
			}
			for(i=0;i<8;i++) {
					for(j=0;j<31;j++) {
						ba[j][i]=0;
				}
			}
			for(i=0;i<3;i++) {
					for(j=0;j<11;j++) {
					st[j][i]=0;
				}
			}
			for(i=0;i<28;i++)
				te[i]=0;

			hntfl=false;
			hntcnt=0;

			// Resetting mtnum to 2 lets playgame start the win animation again after a later win,
			// since the previous animation left it at 17.
			mtnum=2;/* アニメOK */
			finishfl=true;/*カードは動かせるよ*/
			chofl=false;/*カード取っていないよ*/
			// Deals again until cardcheck finds at least one move. With msgfl false cardcheck
			// always returns true, so one deal is kept; hntfl was cleared above, so these checks
			// select no card.
			do{
				cardset();
			}while(!cardcheck());
	}

/*　カードシャッフル */
	public void cardset() {
		int rd[] = new int[52];
		int num=0;/*　シャッフル後の配置を決める */
		int es,j;/* 入れ替え用 */

		// Cards are numbered 1 to 52, keeping 0 free as the empty marker used in every pile array.
		for(int i=0;i<52;i++)/*　カードを並べる */
			rd[i]=i+1;

		/*　ランダムで動かす */
		for(int i=0;i<51;i++) {
			// Swaps position i with a random position from i to 51, a Fisher–Yates shuffle; j+i
			// stays within 51 because j is below 52-i.
			j=(int)(Math.random()*(52-i));
			es=rd[j+i];
			rd[j+i]=rd[i];
			rd[i]=es;
		}
		/* 8列のカードを配置 */
		for(int i=0;i<8;i++) {
			// Rows 1 to 3 of each column take the next three shuffled cards, 24 in all, so the
			// table receives the remaining 28.
			for(j=0;j<3;j++) {
				ba[j+1][i] = rd[num];
				num++;
			}
			ba[0][i]=3;/* 今は3枚 */
			// sq is computed here because the dealt cards may already form a run at the bottom.
			sqncheck(i);
		}

		/* テーブルのカードを配置 */
		for(int i=0;i<28;i++) {
			te[i] = rd[num];
			num++;
		}

		/* 数を数える */
		dinum=0;
		tenum=28;
		stnum=0;
	}


/* 描画用のメソッド */
	public void paint(Graphics g) {
		// imgbf lands at zx,zy inside imgfix, leaving the frame around it, and the composed image
		// reaches the screen in one call.
		gfix.drawImage(imgbf, zx,zy, this);/* バッファ画像を貼る */
		g.drawImage(imgfix, 0, 0, this);/* 表示 */
	}

	public void update(Graphics g) {
		// Calling paint directly skips AWT's default clearing of the component, which imgfix
		// covers fully anyway.
		paint(g);
	}

	/*アプレットを開始・復帰 */
	public void start() {
		// A thread is started only while images are still loading or being built; after that,
		// start only repaints.
		if (th == null && mtnum < 2) {
			th = new Thread(this);
			th.start();
		}
		repaint();/*再描画 */
	}

	/* アプレットを停止・一時停止 */
	public void stop() {
		// Clearing th does not halt a running thread; run ends on its own, and playgame tests
		// mtnum, not th, before starting the next one.
		if (th != null && mtnum >= 2) {
			th = null;
		}
	}

	/* アプレットを解放 */
	public void destroy() {
		// Releases the three buffer graphics and detaches the mouse listeners added in init.
		gfix.dispose();
		gbf.dispose();
		gdr.dispose();
		removeMouseListener(this);
		removeMouseMotionListener(this);
	}

	/* アニメショーン */
	public void run(){
		// mtnum below 2 means the one-time load: wait for the sheets, derive card sizes, build the
		// images, then draw the first game. mtnum 2 means a game was just won and the message is
		// animated.
		if(mtnum<2){		/*　画像のDL中・初期化中　*/
			dspfl=true;/*待ち時間ダラダラ表示を許可*/
			// Polls every 500 ms; each poll redraws the waiting screen, and openwait shows the
			// text only on every other call.
			while(!mt.checkID(0, true)) {
				openwait(gbf);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {}
			}
			/* カード密画像の大きさ */
			cdw=(cdimg.getWidth(this)+1)/13;/* 横幅を13で割った数*/
			cdh=(cdimg.getHeight(this)+1)/4;/* 縦幅を 4 で割った数*/
			/* 裏面の数 */
			backmax=(bkimg.getWidth(this)+1)/cdw;
			if(backmax>13)
				backmax=13;
			/*インジケータ処理*/
			openwait(gbf);/*待ち時間表示*/
			// Set before cardini so that openwait switches to the second waiting text.
			mtnum=1;
			/* カード画像初期化 */
			cardini();/* 時間がかかる */
			/*　インジケータ処理　*/
			while(!mt.checkID(1, true)) {
				openwait(gbf);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {}
			}
			// stop clears th only once mtnum is at least 2, hence this order before the first game
			// is drawn.
			mtnum=2;
			stop();
			playgame(gbf);/*　ゲームスタート */
		}
		else if(mtnum==2) {
			// Each of the 15 steps adds one letter: mtnum runs from 3 to 17 and kansei draws the
			// first mtnum-2 characters of the 15-letter message, 150 ms apart. mtnum stays at 17
			// afterwards, so playgame then draws the whole message at once instead of starting
			// another thread.
			for(int i=0;i<15;i++) {
				mtnum++;
				kansei(gbf);
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {}
			}
			stop();
		}
	}
	
/*最初の待ち時間表示 */
	public void openwait(Graphics g) {
		g.setColor(getBackground());/* バッファをリセット */
		g.fillRect(0, 0, allx, ally);
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.setColor(new Color(255,255,0));/* 文字色を黄色に */
		// Alternates on each call: one call shows only the cleared background, the next also draws
		// the text, so the text blinks at the caller's polling rate.
		if(!dspfl) {/* フラグを立てる */
			dspfl=true;
		}
		else {/* フラグを落す */
			dspfl=false;
			if(mtnum==0)/*　ロードの場合 */
				g.drawString("Loading .....",(allx-130)/2,(ally-120)/2);
			else/*　画像初期化の場合 */
				g.drawString("Setting .....",(allx-130)/2,(ally-120)/2);
		}
		repaint();
	}
	
	/*クリア後の処理 */
	public void kansei(Graphics g) {
		// Draws over the buffer without clearing it, so the letters from earlier steps lie under
		// the longer prefix.
		g.drawString(kans.substring(0,mtnum-2),(allx-kanlen)/2,ally/2);
		repaint();
	}

/*　画面の基礎設計　*/
	public void dspset(Graphics g) {
		/*　背景　*/
		g.setColor(new Color(208,158,0));/*　背景色をセット　*/
		// Painted once into imgfix; the title, footer and the two-tone bevel around the play area
		// stay there because paint later overwrites only the play-area rectangle.
		g.fillRect(0, 0, getSize().width, getSize().height);
		g.setColor(Color.black);/*　枠線の色　*/
		g.drawRect(5, 5, getSize().width-11, getSize().height-26);/*　web用　*/
		g.drawLine(5, 35, allx+10, 35);/*　線だからその分追加されてる　*/
		/*　ロゴ　*/
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));/*　見出しフォント　*/
		g.drawString("B     R     I     S     T     O     L", allx-485,30);/*　タイトル部　*/
		/*　バージョン　*/
		g.setFont(new Font("TimesRoman", Font.PLAIN, 12));
		g.drawString("B r i s t o l  Ver1.1", 15,ally+54);
		g.drawString("Copyright (c) 2003- Taro  All rights reserved", allx-235,ally+54);
		/*　ドラック用の枠線　*/
		g.setColor(new Color(0,96,0));/*　濃い緑（内枠） */
		// Dark lines at x 6 and 7 and y 36 and 37, and light lines at x allx+8 and allx+9 and y
		// ally+38 and ally+39, hug imgbf, which covers x 8 to allx+7 and y 38 to ally+37.
		g.drawLine(6, 36, allx+9, 36);
		g.drawLine(6, 37, allx+8, 37);
		g.drawLine(6, 38, 6, ally+39);
		g.drawLine(7, 38, 7, ally+38);
		g.setColor(new Color(0, 158,0));/*　通常緑（外枠）*/
		g.drawLine(allx+9, 37, allx+9, ally+39);
		g.drawLine(allx+8, 38, allx+8, ally+39);
		g.drawLine(8, ally+38, allx+7, ally+38);
		g.drawLine(7, ally+39, allx+7, ally+39);
	}
	/*　全体表示　*/
	public void playgame(Graphics g) {
		g.setColor(getBackground());/* バッファをリセット */
		g.fillRect(0, 0, allx, ally);
		g.setColor(Color.black);
		/*　カード残り枚数表示　*/
		g.setFont(new Font("TimesRoman", Font.BOLD, 14));
		// dinum counts the cards on foundations, so 52-dinum is what remains to be played.
		g.drawString("残り枚数：" +(52-dinum), stx+(cdw+w)*3+10,sty+20);
		/*　ベースの枠線描画　*/	
		g.setColor(new Color(0, 158,0));
		for(int i=0;i<8;i++) {
			int prx=bax+i*(cdw+w);/* 表示座標 */
			// Row j of a column is drawn at bay+(j-1)*dsh, so each later row covers the lower part
			// of the one before and the last card shows whole.
			int mai=ba[0][i];/* 最大値 */
			if(mai!=0) {
				dsh=h;
				if(mai>dspm) {/*表示する枚数が多い時は隠れる幅を短くする*/
					// Columns longer than dspm use a step of disth/(mai-1)+1 instead of h.
					dsh=(disth/(mai-1))+1;
				}
				for(int j=1;j<=mai;j++) {
					int pry=bay+(j*dsh)-dsh;
					// While a column selection is held, the cards of column bfx from row bfy down
					// are drawn from darkimg, marking the block that would move.
					if(chofl && bfpl==1) {/* カード取得中 ベース*/
						if(j>=bfy && bfx == i)
							g.drawImage(darkimg[ba[j][i]], prx, pry, this);
					else
							g.drawImage(cardimg[ba[j][i]], prx, pry, this);
					}else{
						g.drawImage(cardimg[ba[j][i]], prx, pry, this);
					}
				}
			}
			else {
				g.drawRect(prx, bay, cdw-1, cdh-1);
			}
		}
		/*　テーブルを描画　*/
		if( tenum == 0) {
			g.drawRect(tex, tey, cdw-1, cdh-1);/*　とりあえず枠線を描いておく　*/
			// With the pile used up, a green circle shows when the stacks can be gathered back
			// (tefl set, cards in stacks, game not won); otherwise a red cross is drawn.
			if(tefl && dinum != 52) {
				if(stnum > 0) {/*　捨て札がある時　*/
					maru(g);
				}
				else
					batu(g);
			}
			else {/*　捨て札がない時＆禁止または初手 */
				batu(g);
			}
		}
		else {/*　まだテーブルがある場合 */
			// A non-empty pile shows only the chosen back.
			g.drawImage(backimg[backnum], tex, tey, this);
		}
		/*　スタック描画　*/
		g.setColor(new Color(0, 158,0));
		for(int i=0;i<3;i++) {
			int prx=stx+(i*(cdw+w));/* 表示座標 */
			int mai=st[0][i];
			if(mai==0) {
				g.drawRect(prx, sty, cdw-1, cdh-1);
			}
			else {
				// Only the top card of the selected stack is darkened.
				if(chofl && bfpl==3 && bfx==i) {
					g.drawImage(darkimg[st[mai][i]], prx, sty, this);
				}
				else{
					g.drawImage(cardimg[st[mai][i]], prx, sty, this);
				}
			}
		}
		/*　ダイヤ描画　*/
		for(int i=0;i<4;i++) {
			int pry=diy+(i*(cdh+hd));
			// di[2][i] is 0 while foundation i is empty, so its outline is drawn instead.
			if(di[2][i]==0) {
				g.drawRect(dix, pry, cdw-1, cdh-1);
			}
			else {
				g.drawImage(cardimg[di[2][i]], dix, pry, this);
			}
		}
		
		// finishfl is false only when the last cardcheck after a release found no move; the red
		// text then tells the player so.
		if(!finishfl) {
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman", Font.BOLD, 14));
			g.drawString("これ以上、", stx+(cdw+w)*3+10, sty+50);
			g.drawString("置けません。", stx+(cdw+w)*3+10, sty+70);
		}

		// On a win, the first redraw with mtnum 2 starts the letter animation thread; later
		// redraws, with mtnum past 2, print the full message directly.
		if(dinum==52) {
			g.setColor(Color.black);
			g.setFont(f1);
			if(mtnum==2) {
				th = new Thread(this);
				th.start();
			}
			else
				g.drawString(kans,(allx-kanlen)/2,ally/2);
			finishfl=true;
		}
		repaint();
	}

	/*バッテン描画 */
	public void batu(Graphics g) {
		g.setColor(Color.red);
		// The cross spans a square of card width centred vertically on the pile and inset 10
		// pixels; each stroke is thickened by drawing it seven times, one pixel apart.
		int xx1=tex+10;/*開始点*/
		int yy1=tey+10+(cdh/2)-(cdw/2);
		int xx2=tex+cdw-16;/*終点*/
		int yy2=tey+(cdh/2)+(cdw/2)-10;
		
		g.drawLine(xx1, yy1, xx2, yy2);/*開始点（左上）→終点（右下）*/
		g.drawLine(xx1+1, yy1, xx2+1, yy2);
		g.drawLine(xx1+2, yy1, xx2+2, yy2);
		g.drawLine(xx1+3, yy1, xx2+3, yy2);
		g.drawLine(xx1+4, yy1, xx2+4, yy2);
		g.drawLine(xx1+5, yy1, xx2+5, yy2);
		g.drawLine(xx1+6, yy1, xx2+6, yy2);
		
		g.drawLine(xx1, yy2, xx2, yy1);/*開始点（左下）→終点（右上）*/
		g.drawLine(xx1+1, yy2, xx2+1, yy1);
		g.drawLine(xx1+2, yy2, xx2+2, yy1);
		g.drawLine(xx1+3, yy2, xx2+3, yy1);
		g.drawLine(xx1+4, yy2, xx2+4, yy1);
		g.drawLine(xx1+5, yy2, xx2+5, yy1);
		g.drawLine(xx1+6, yy2, xx2+6, yy1);
	}
	/*マル描画*/
	public void maru(Graphics g) {
		g.setColor(new Color(0, 255, 0));/*大きい円*/
		// Two filled circles, the inner one inset 5 pixels, form a ring in the same square as the
		// cross.
		g.fillOval(tex+10, tey+10+(cdh/2)-(cdw/2), cdw-20, cdw-20);
		g.setColor(new Color(0, 128, 0));
		g.fillOval(tex+15, tey+15+(cdh/2)-(cdw/2), cdw-30, cdw-30);/*小さい円*/
	}
	
/*　ドラッグ用画像　*/
	public void dragimgfx(Graphics g) {
		// Builds in gdr the parts of the screen that stay still during a drag: the counter, draw
		// pile, foundations and warning. dragimgba or dragimgst then add the columns and stacks
		// without the lifted cards.
		g.setColor(getBackground());/* バッファをリセット */
		g.fillRect(0, 0, allx, ally);
		g.setColor(Color.black);
		/*　カード残り枚数表示　*/
		g.setFont(new Font("TimesRoman", Font.BOLD, 14));
		g.drawString("残り枚数：" +(52-dinum), stx+(cdw+w)*3+10,sty+20);
		g.setColor(new Color(0, 158,0));/*塗りつぶし色セット　*/
		if(tenum == 0) {
			g.drawRect(tex, tey, cdw-1, cdh-1);/*　とりあえず枠線を描いておく　*/
			if(!tefl)
				batu(g);/*　×印を描いておく */
			else if(stnum > 0)/*　捨て札がある時　*/
				maru(g);/*みどり丸を描いとく*/
			else
				batu(g);/*　×印を描いておく */
		}
		else {
			g.drawImage(backimg[backnum], tex, tey, this);
		}

		g.setColor(new Color(0, 158,0));/*塗りつぶし色セット　*/
		for(int i=0;i<4;i++) {
			int pry=diy+(i*(cdh+hd));
			if(di[2][i]==0) {
				g.drawRect(dix, pry, cdw-1, cdh-1);
			}
			else {
				g.drawImage(cardimg[di[2][i]], dix, pry, this);
			}
		}
		if(!finishfl) {
			g.setColor(Color.red);
			g.drawString("これ以上、", stx+(cdw+w)*3+10, sty+50);
			g.drawString("置けません。", stx+(cdw+w)*3+10, sty+70);
		}
	}

/*　ドラッグ用画像　ベース*/
	public void dragimgba(Graphics g) {
		// Columns other than chox are drawn whole; column chox keeps only rows 1 to choy-1, or its
		// outline when it held one card, so the lifted block appears only where dragameba draws
		// it. Stacks are drawn unchanged.
		g.setColor(new Color(0, 158,0));/*塗りつぶし色セット　*/
		for(int i=0; i < 8; i++) {
			int prx=bax+i*(cdw+w);/* 表示座標 */
			int mai=ba[0][i];/* 最大値 */
			if(mai==0) {
					g.drawRect(prx, bay, cdw-1, cdh-1);
			}
			else {
				dsh=h;
				if(mai>dspm) {/*表示する枚数が多い時は隠れる幅を短くする*/
					dsh=(disth/(mai-1))+1;
				}
				if(chox != i){
					for(int j=1;j<=mai;j++) {
						int pry=bay+(j*dsh)-dsh;
						g.drawImage(cardimg[ba[j][i]],prx,pry, this);
					}
				}else if(mai==1){
					g.drawRect(prx, bay, cdw-1, cdh-1);
				}
				else {
					for(int j=1;j<choy;j++) {
						int pry=bay+(j*dsh)-dsh;
						g.drawImage(cardimg[ba[j][i]],prx,pry, this);
					}
				}
			}
		}
		/*　スタック描画　*/
		for(int i=0;i<3;i++) {
			int prx=stx+(i*(cdw+w));/* 表示座標 */
			int mai=st[0][i];
			if(mai==0){
				g.drawRect(prx, sty, cdw-1, cdh-1);
			}
			else {
				g.drawImage(cardimg[st[mai][i]],prx,sty, this);
			}
		}
	}

/*　ドラッグ用画像　スタック*/
	public void dragimgst(Graphics g) {
		/*　ベース描画　*/
		g.setColor(new Color(0, 158,0));/*塗りつぶし色セット　*/
		// Columns are drawn whole; stack chox shows the card under its top, or its outline when it
		// held one card, since its top card follows the mouse.
		for(int i=0; i < 8; i++) {
			int prx=bax+i*(cdw+w);/* 表示座標 */
			int mai=ba[0][i];/* 最大値 */
			if(mai != 0) {
				dsh=h;
				if(mai>dspm) {/*表示する枚数が多い時は隠れる幅を短くする*/
					dsh=(disth/(mai-1))+1;
				}
				for(int j=1;j<=mai;j++) {
					int pry=bay+(j*dsh)-dsh;
					g.drawImage(cardimg[ba[j][i]],prx,pry,this);
				}
			}
			else{
				g.drawRect(prx, bay, cdw-1, cdh-1);
			}
		}
		/*　スタック描画　*/
		for(int i=0;i<3;i++) {
			int prx=stx+(i*(cdw+w));/* 表示座標 */
			int mai=st[0][i];
			if(mai==0) {
				g.drawRect(prx, sty, cdw-1, cdh-1);
			}
			else if(chox==i) {/*　取った後のカードは表示しない　*/
						if(mai==1) {
							g.drawRect(prx, sty, cdw-1, cdh-1);
						}
						else {
							g.drawImage(cardimg[st[mai-1][i]],prx,sty,this);
						}
					}
					else {
						g.drawImage(cardimg[st[mai][i]],prx,sty,this);
					}
		}
	}
													/*　ドラッグ＆ドロップ関係　*/

	/*　押したカードを移動させる　ベース*/
	public void dragameba(Graphics g) {
		// Each drag event starts from the saved background in imgdr, which erases the cards'
		// previous position; the block from row choy to the last is then drawn at drx,dry with the
		// column's own step.
		g.drawImage(imgdr, 0, 0,this);/*　とりあえず枠線 */
		int mai=ba[0][chox];/*　列の最大数　*/
		dsh=h;
		if(mai>dspm) {/*表示する枚数が多い時は隠れる幅を短くする*/
			dsh=(disth/(mai-1))+1;
		}
		for(int i=choy;i<=mai;i++) {
			g.drawImage(cardimg[ba[i][chox]],drx,dry+((i-choy)*dsh),this);
		}
	}

	/*　押したカードを移動させる　スタック　*/
	public void dragamest(Graphics g) {
		g.drawImage(imgdr, 0, 0,this);/*　とりあえず枠線 */

		int mai=st[0][chox];/*　列の最大数　*/
		// Only the top card of stack chox is lifted.
		g.drawImage(cardimg[st[mai][chox]],drx,dry,this);/*場所を合わせる　*/
	}
													/*　/ドラッグ＆ドロップ関係　*/

	/*　ボタン等　*/
	public void actionPerformed(ActionEvent e) {
		// Starts a fresh deal at any time, discarding the current game.
		if(e.getSource()==trybt) {/*　開始ボタン*/
			restart();
			playgame(gbf);/*　スタート　*/
		}
		else if(e.getSource()==setbt) {/*　設定ボタン */
			SetEof setei;
			// chngfl is cleared before the dialog opens and read after setVisible returns; the
			// game is redealt only if it became true in between.
			chngfl=false;
			setei= new SetEof(getFrame(),"設　　定　　変　　更",true);/* ウィンドウを生成 */
			setei.setVisible(true);/* ダイアログを表示 */
			if(chngfl) {
				chngfl=false;
				restart();/* 色々な値をリセット */
				playgame(gbf);/*　再描画　*/
			}
		}
	}
	
	/*　ドラッグ&ドロップ　*/
	  /*マウスが押された時・・・マウスの座標によって押した所を分ける */
	public void mousePressed(MouseEvent e) {
		// Works in play-area coordinates; drgst asks the next drag event to rebuild the drag
		// background once.
		int x=e.getX()-zx;/*　押した座標を取得 */
		int y=e.getY()-zy;
		drgst=true;
		int site=0;/*　カードの座標　*/
		int siteny=0;
		prspl=0;/*場所保存なし　*/
		chox=0;/* 列 */
		choy=0;/* 行 */
		dr1stx=x;
		dr1sty=y;
		
		hntfl=false;/*複数クリック・右クリック以外の時はヒント表示やめる*/
		/*　ベースが押されているか判定　*/
		find:for(int i=0;i<8;i++) {
			// Each card of a column is hit over its visible strip of dsh pixels, except the last,
			// which is hit over its full height; the first matching row wins. distx and disty keep
			// the grab point so the cards do not jump when dragging starts.
			site=bax+(i*(cdw+w));
			if(x>=site && x<site+cdw) {
				int mai=ba[0][i];
				if(mai > 0) {
					dsh=h;
					if(mai>dspm) {/*表示する枚数が多い時は隠れる幅を短くする*/
						dsh=(disth/(mai-1))+1;
					}
					for(int j=1;j<=mai;j++) {
						siteny=bay+(j*dsh)-dsh;/*　カードを表示してる位置 */
						int taka;/* カードの高さ */
						if(j==mai)/*　一番上なら絵柄の大きさ分の幅埋め合わせ */
							taka=cdh;
						else
							taka=dsh;
						if(y>=siteny && y<siteny+taka){
							distx=x-site;/*　カードの位置と押した位置の差を保存　*/
							disty=y-siteny;
							chox=i;
							choy=j;
							prspl=1;
							break find;
						}
					}
				}
				else if(y >= bay && y < bay+cdh) {
					chox=i;
					prspl=1;
					break;
				}
			}
		}
		/*　他の山が押されているか判定　*/
		if(prspl==0) {
			/*テーブルが押されているか判定*/
			if(x >= tex && x < tex+cdw && y > tey && y < tey+cdh)
				prspl=2;
			else {/*　スタックだったら */
				// The stack band is tested as a whole, then each stack by x; a press in the gap
				// between two stacks leaves prspl 0.
				if(x >= stx && x < stx+(cdw*3)+(w*2) && y > sty && y< sty+cdh) {
					for(int i=0;i<3;i++) {
						site=stx+(i*(cdw+w));/*　カードを表示してる位置 */
						if(x>=site && x<site+cdw) {
							distx=x-site;/*　カードの位置と押した位置の差を保存　*/
							disty=y-sty;
							prspl=3;
							chox=i;
							break;
						}
					}
				}
				else {/*　ダイヤだったら*/
					// Foundations are found by y; here choy holds the foundation index, not a row.
					if(x >= dix && x < dix+cdw && y >= diy && y< diy+(hd*3)+(cdh*4)) {
						for(int i=0;i<4;i++) {
							siteny=diy+(i*(cdh+hd));/*　カードを表示してる位置 */
							if(y>=siteny && y<siteny+cdh) {
								prspl=4;
								choy=i;/*　種類 */
								break;
							}
						}
					}
				}
			}
		}
	}
	  /*マウスが離された時*/
	  /* 上記の処理以外にも流れてくるから注意してね */
	public void mouseReleased(MouseEvent e) {
		int x=e.getX()-zx;/*　離した座標を取得 */
		int y=e.getY()-zy;
		// Repeats the press hit test on the release point, giving rlspl, canx and cany with the
		// same meanings as prspl, chox and choy.
		int rlspl=0;
		int site=0;/*　カードの座標　*/
		int siteny=0;
		
		int canx=0;
		int cany=0;

		/*　ベースが押されているか判定　*/
		find:for(int i=0;i<8;i++) {
			site=bax+(i*(cdw+w));
			if(x>=site && x<site+cdw) {
				int mai=ba[0][i];
				if(mai > 0) {
					dsh=h;
					if(mai>dspm) {/*表示する枚数が多い時は隠れる幅を短くする*/
						dsh=(disth/(mai-1))+1;
					}
					for(int j=1;j<=mai;j++) {
						siteny=bay+(j*dsh)-dsh;/*　カードを表示してる位置 */
						int taka;/* カードの高さ */
						if(j==mai)/*　一番上なら絵柄の大きさ分の幅埋め合わせ */
							taka=cdh;
						else
							taka=dsh;
						if(y>=siteny && y<siteny+taka){
							canx=i;
							cany=j;
							rlspl=1;
							break find;
						}
					}
				}
				else if(y >= bay && y < bay+cdh) {
					canx=i;
					rlspl=1;
					break;
				}
			}
		}
		/*　他の山が押されているか判定　*/
		if(rlspl==0) {
			/*テーブルが押されているか判定*/
			if(x >= tex && x < tex+cdw && y > tey && y < tey+cdh)
				rlspl=2;
			else {/*　スタックだったら */
				if(x >= stx && x < stx+(cdw*3)+(w*2) && y > sty && y< sty+cdh) {
					for(int i=0;i<3;i++) {
						site=stx+(i*(cdw+w));/*　カードを表示してる位置 */
						if(x>=site && x<site+cdw) {
							rlspl=3;
							canx=i;
							break;
						}
					}
				}
				else {/*　ダイヤだったら*/
					if(x >= dix && x < dix+cdw && y >= diy && y< diy+(hd*3)+(cdh*4)) {
						for(int i=0;i<4;i++) {
							siteny=diy+(i*(cdh+hd));/*　カードを表示してる位置 */
							if(y>=siteny && y<siteny+cdh) {
								rlspl=4;
								cany=i;
								break;
							}
						}
					}
				}
			}
		}

		/* 押した位置というか座標とあげた位置があまり離れてない場合 はドラッグにはならないよ*/
		site=Math.abs(x-dr1stx);
		siteny=Math.abs(y-dr1sty);
		if(site<7 && siteny<7 && prspl>0 && chox==canx && choy==cany) {
			
			// With no selection, a click either acts at once or selects a card for the next click.
			if(!chofl) {
				bfpl=0;/* ヒントの時に使う */
				switch(rlspl) {
				case 1:/*　ベースを押されたら*/
					int mai=ba[0][canx];
					if(mai > 0) {
						// Clicking the last card of a column first tries to send it to any
						// foundation; only if that fails is it selected.
						if(mai == cany) {
							/*カードをベースからダイヤに送る*/
							int bfnum=ba[mai][canx];
							if(!daiken(bfnum,1,canx,true,0)) {
								chofl=true;
								bfx=canx;
								bfy=cany;
								bfpl=1;
							}
						}
						else if(sqfl == 1) {/*　サイクルシークエンスの場合 */
							// With sqfl 1 a block may be selected only from the row where the
							// bottom run starts.
							if(sq[canx]==cany) {
								chofl=true;
								bfpl=1;
							/*	ドラック移動枚数の決め　*/
								bfx=canx;
								bfy=cany;
							}
						}
						else if(sqfl == 2 && cany >= sq[canx]) {
							// With sqfl 2 any row from sq[canx] down may start the block.
							chofl=true;
							bfpl=1;
							/*	ドラック移動枚数の決め　*/
							bfx=canx;
							bfy=cany;
						}
					}
					break;
				case 2:	/* テーブルを押されたら*/
					// Clicking the pile deals up to three cards from the end of te, one onto each
					// stack in order 0, 1, 2; with one or two left, only the first stacks get a
					// card.
					if(tenum > 0) {
						int num;/*　何枚配ったかカウント　*/
						if(tenum > 3)
							num=3;
						else
							num=tenum;/* 残りが3枚未満の場合 */
						for(int i=0;i<num;i++) {
							tenum--;/* テーブルの残り枚数を減らす */
							mai=st[0][i];/*スタックの使用している最大枚数を見る*/
								st[mai+1][i]=te[tenum];
								te[tenum]=0;/* テーブル消去 */
								st[0][i]++;		/*　スタックの枚数を1枚足す*/
							}
						stnum+=num;
					}
					else if(tefl) {/* 捨てる設定の時 */
						// With the pile empty and tefl set, gathers every stack card back into te,
						// row by row across the three stacks, then empties the stacks; later
						// clicks deal them again from the end of te.
						for(int i=1;i<=10;i++) {
							for(int j=0;j<3;j++) {
								if(st[i][j] > 0) {
									te[tenum] = st[i][j];
									tenum++;
									st[i][j]=0;/* スタックから消去 */
								}
							}
						}
						for(int j=0;j<3;j++)
							st[0][j]=0;
						stnum=0;
					}
					break;
				case 3:	/*　スタックが押されたら*/
					/*カードをダイヤに送る*/
					mai=st[0][canx];
					// On an empty stack mai is 0, so this reads the count st[0][canx], which is 0,
					// and nothing happens.
					int bfnum=st[mai][canx];
					if(bfnum > 0) {
						if(!daiken(bfnum,3,canx,true,0)) {
							chofl=true;
							bfpl=3;
							bfx=canx;
						}
					}
					
					break;
				}
			}
			else {/* カード取得中（カードに触ってる時）の場合 */
				switch(rlspl) {
				case 1:	/*　ベースを押されたら*/
					int mai=ba[0][canx];
					// On an empty column mai is 0, so nxnum reads the count ba[0][canx], which is
					// 0; checkset then applies the empty-column rule bafl.
					int nxnum=ba[mai][canx];/*　押したカードの位置　*/
					switch(bfpl) {
					case 1:/*　同じベースのカードの移動 ＆ ブロック移動 */
						if(bfx != canx) {/*　同じ山の移動を防ぐ　*/
							int num=ba[0][bfx];/*　移動前の山の最大数　*/
							int bfnum=ba[bfy][bfx];/*　移動前の山の最初のカードの位置　*/

							// The first card of the selected block must fit on the target's
							// exposed card.
							if(checkset(nxnum,bfnum,0,false)) {/*　移動条件を満たしてたら　*/
								// The column would hold mai+(num-bfy+1) cards, so mai+num-bfy<30
								// keeps it at 30 or fewer, the last row ba has; 20 cards plus a
								// block from rows 6 to 15 gives 29<30 and a new count of 30.
								if((mai+num-bfy) < 30) {/*　最大数を超えないように *//*　移動するカードの数分の幅が広すぎないかチェック */
									/*　カードを移す処理　*/
									for(int i=bfy;i<=num;i++) {
										ba[mai+i-bfy+1][canx] = ba[i][bfx];
										ba[i][bfx]=0;
									}
									ba[0][canx]=mai+num-bfy+1;
									ba[0][bfx]=bfy-1;
									// The source's run start is recomputed only when the block
									// began at it; a block starting lower leaves the run above it
									// unchanged.
									if(sq[bfx]==bfy)
										sqncheck(bfx);
									// A block placed on an empty column starts its run at row 1.
									if(mai==0) {/*ベースが0だった場合のシークエンスを設定 */
											sq[canx]=1;
									}
								}
							}
						}
						break;
					case 3:/* スタックからカードを移動 */
						int num=st[0][bfx];/*　スタックの最大枚数 */
						if(num > 0) {
							int bfnum=st[num][bfx];/*　スタックの一番上のカード番号 */
							if(checkset(nxnum,bfnum,0,false)) {/*　移動条件を満たしてたら*/
								// A single stack card needs only mai<30, leaving room for one more
								// row.
								if(mai < 30) {/*　最大数を超えないように */
									ba[0][canx]++;
									ba[mai+1][canx]=bfnum;
									st[num][bfx]=0;
									st[0][bfx]--;
									stnum--;
									if(mai==0) {
										sq[canx]=1;
									}
								}
							}
						}
						break;
					}
					break;
				case 4:
					switch(bfpl) {
					case 1:/* ベースからカードをダイヤに送る時 */
						int num=ba[0][bfx];
						// Only the last card of a column can go to a foundation; cany+1 names the
						// released foundation, because daiken counts foundations from 1 and treats
						// 0 as any.
						if(num > 0 && num==bfy) {/*　ベースの一番下の時以外はなにもしない */
							int bfnum=ba[num][bfx];
							daiken(bfnum,1,bfx,true,cany+1);/*　ダイヤに移動 */
						}
						break;
					case 3:
						num=st[0][bfx];
						if(num > 0) {/*　スタックの最大枚数*/
							int bfnum=st[num][bfx];/*　スタックの一番上以外はなにもしない */
							daiken(bfnum,3,bfx,true,cany+1);/*　ダイヤに移動 */
						}
						break;
					}
					break;
				}
			// Any click while a card is selected ends the selection, even when the target refused
			// the card.
			chofl=false;
			prspl=0;
			bfpl=0;
			}
		}
		else {/*　ドラッグされた場合 */
			switch(rlspl) {		/*マウスから離した位置 */
			case 1:	/***************************************　ベースを押されたら*/
				int mai=ba[0][canx];
				int nxnum=ba[mai][canx];
				switch(prspl) {/*マウスを押した位置 */
				case 1:/*　同じベースのカードの移動 ＆ ブロック移動 */
					// Drag moves follow the same rules as click moves but use the press position
					// chox, choy instead of the stored selection.
					if(chox != canx) {/*　同じ山の移動を防ぐ　*/
						int num=ba[0][chox];/*　移動前の山の最大数　*/
						int bfnum=ba[choy][chox];/*　移動前の山の最初のカードの位置　*/
						if(num > 0 && choy > 0) {
							// okfl repeats the selection rules of the click path: the last card
							// always, otherwise a row allowed by the sequence setting.
							boolean okfl=false;/*オーケーフラグ　シークエンス時処理のため */
							if(num == choy) {
								okfl=true;
							}
							else if(sqfl == 1) {/*　サイクルシークエンスの場合 */
								if(sq[chox]==choy) {
									okfl=true;
								}
							}
							else if(sqfl == 2 && choy >= sq[chox]) {
								okfl=true;
							}
							if(okfl && checkset(nxnum,bfnum,0,false)) {/*　移動条件を満たしてたら　*/
								if((mai+num-choy) < 30) {/*　最大数を超えないように *//*　移動するカードの数分の幅が広すぎないかチェック */
									/*　カードを移す処理　*/
									for(int i=choy;i<=num;i++) {
										ba[mai+i-choy+1][canx] = ba[i][chox];
										ba[i][chox]=0;
									}
									ba[0][canx]=mai+num-choy+1;
									ba[0][chox]=choy-1;
									if(sq[chox]==choy)
										sqncheck(chox);/*シークエンスチェックする*/
									if(mai==0) {/*ベースが0だった場合のシークエンスを設定 */
										sq[canx]=1;
									}
								}
							}
						}
					}
					break;
				case 3:/* スタックからカードを移動 */
					int num=st[0][chox];/*　スタックの最大枚数 */
					if(num > 0) {
						int bfnum=st[num][chox];/*　スタックの一番上のカード番号 */
						if(checkset(nxnum,bfnum,0,false)) {/*　移動条件を満たしてたら*/
							if(mai < 30) {/*　最大数を超えないように */
								ba[0][canx]++;
								ba[mai+1][canx]=bfnum;
								st[num][chox]=0;
								st[0][chox]--;
								stnum--;
								if(mai==0) {
									sq[canx]=1;
								}
							}
						}
					}
					break;
				}
				break;
			case 4:	/***********************************************　ダイヤを押されたら*/
				switch(prspl) {
				case 1:/* ベースからカードをダイヤに送る時 */
					int num=ba[0][chox];
					// Dropping on a foundation works only for a column's last card; cany+1 again
					// picks the foundation under the mouse.
					if(num > 0 && choy==num) {/*　ベースの一番下の時以外はなにもしない */
						int bfnum=ba[num][chox];
						daiken(bfnum,1,chox,true,cany+1);/*　ダイヤに移動 */
					}
					break;
				case 3:
					num=st[0][chox];
					if(num > 0) {/*　スタックの最大枚数*/
						int bfnum=st[num][chox];/*　スタックの一番上以外はなにもしない */
						daiken(bfnum,3,chox,true,cany+1);/*　ダイヤに移動 */
					}
					break;
				}
				break;
			}
			
			// A drag, or a release that does not count as a click, also drops any click selection.
			chofl=false;/* カード取得モードから抜ける*/
		}
		// Every release rechecks whether any move remains, which decides whether playgame shows
		// the warning.
		finishfl=cardcheck();/*　移動不能になるかチェック */
		playgame(gbf);/*　再描画　*/
	}
	public void mouseClicked(MouseEvent e) {
		int x=e.getX();
		int y=e.getY();
		// getButton returns one of the constants MouseEvent.BUTTON1 to BUTTON3.
		int p=e.getButton();/* 1 = 左クリック 3 = 右クリック */
		
		// The hint corner is tested in raw window coordinates, right of allx+10 and above y 10,
		// outside the play area; two right-clicks there show a hint.
		if(x>allx+10 && y<10 && p==MouseEvent.BUTTON3) {/*　右クリック２回でヒント表示 */
			hntcnt++;
			if(hntcnt==2) {
				/*選択中のカードを解除する*/
				chofl=false;
				bfpl=0;
				bfx=0;
				bfy=0;

				hntcnt=0;
				hntfl=true;/*　ヒント表示開始　*/
				// With hntfl set, cardcheck stores the first move it finds as a selection in bfx,
				// bfy, bfpl and chofl, which playgame then darkens.
				cardcheck();/*　ヒントのカードを探す*/
				playgame(gbf);/*　再描画*/
			}
		}
	}
	public void mouseMoved(MouseEvent e){/*　マウス動いたらヒント出力をやめる　*/
		// Any mouse movement resets the hint count and hides a shown hint.
		hntcnt=0;
		hntfl=false;
	}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	/*ドラッグ*/
	public void mouseDragged(MouseEvent e) {
		int x=e.getX()-zx;/*　ドラッグ中の座標を取得 */
		int y=e.getY()-zy;
		// Dragging applies only when no click selection is held; a press on the draw pile or a
		// foundation sets prspl but draws nothing here.
		if(prspl>0 && !chofl) {/*押されたカードがテーブルや山の場合 */
			drx=x-distx;
			dry=y-disty;
			// The still background is built once per press, on the first drag event.
			if(drgst) {
				drgst=false;
				dragimgfx(gdr);/* ドラッグ用枠画像 */
				switch(prspl) {/* どこの山から持ち上げられたか判定 */
				case 1:
					if(ba[0][chox] > 0)/* ベースが空の場合は処理しない */
						dragimgba(gdr);
					break;
				case 3:
					if(st[0][chox] > 0)/* スタックが空の場合は処理しない */
						dragimgst(gdr);
					break;
				}
			}
			switch(prspl) {
			case 1:
				if(ba[0][chox] > 0)/* ベースが空の場合は処理しない */
					dragameba(gbf);
				break;
			case 3:
				if(st[0][chox] > 0)/* スタックが空の場合は処理しない */
					dragamest(gbf);
			break;
			}
			repaint();/* 再描画 */
		}
	}

/*　カード移動つライン*/
	/*　移動条件を満たしてるか判定 */
	public boolean checkset(int nn,int bn,int ud,boolean akfl) {
		/*　どこのパネルかも判定したいから *** n* はフラグ代わりって感じで返値boolean *** */
		boolean flg=false;/* 最終決定フラグ */
		boolean ofl=false;/*　数順フラグ */
		if(bn > 0) {
			// Card numbers decode to rank ((n-1)%13)+1, from 1 to 13, and suit (n-1)/13, from 0 to
			// 3; card 20 is rank 7 of suit 1. nn is the card built on and bn the card moved.
			int nc=((nn-1) % 13)+1;/*　押したカードの番号 */
			int ns=(nn-1)/13;/*　押したカードの種類（スート）*/
			int bc=((bn-1) % 13)+1;/*　配置されているカードの番号 */
			int bs=(bn-1)/13;/*　配置されているカードの種類 */
			// nn 0 means an empty column, where only bafl decides; a moved card bn of 0 always
			// fails.
			if(nn==0){/*　カード無しを無条件移動　*/
				switch(bafl) {
				case 1:/* Kのみ */
					if(bc==13)
						flg=true;
					break;
				case 2:/* 無条件 */
					flg=true;
					break;
				case 3:/* 連番 */
					// With difst 1 an empty column needs a K; otherwise it needs rank difst-1.
					if(difst==1) {/*　Aはじめ */
						if(bc==13)
							flg=true;
					}
					else {
						if(bc==difst-1)
							flg=true;
					}
					break;
				default:
				}
			}
			else {/*　カードがある場合 */
				if(bc > 0) {
					switch(ud) {
					case 0:/*上　*/
						// ud 0 builds down: the moved rank must be one below the target, so a 6
						// goes on a 7. With akfl an A target counts as 14 so a K may go on it;
						// each caller in this class passes ud 0 and akfl false.
						if(akfl && nc==1)/* Aの場合はＫの下へ */
							nc=14;
						if(bc+1==nc)
							ofl=true;
						break;
					case 1:/*　下　*/
						if(akfl && nc==13)/* Kの場合はＡの下へ */
							nc=0;
						if(bc-1==nc)
							ofl=true;

						break;
					case 2:/*　連番 */
						if(akfl && ((bc==1 && nc==13) || (bc==13 && nc==1)))/* AとＫの場合 */
							ofl=true;
						if(!ofl && (((bc-1)==nc) || ((bc+1)==nc)))
							ofl=true;
						break;
					default:
					}
					if(ofl) {
						// The color or suit rule from stfl decides only after the rank test;
						// moving card 6 (suit 0) onto card 20 (7 of suit 1) passes stfl 1 because
						// the parities differ.
						switch(stfl) {/*　最後にスートチェック */
						case 0:/*　同じ種類 */
							if(bs==ns)
								flg=true;
							break;
						case 1:/*　違う色*/
							if((bs%2)!=(ns%2))
								flg=true;
							break;
						case 2:/*　同じ色*/
							if((bs%2)==(ns%2))
								flg=true;
							break;
						case 3:/*　条件なし　*/
							flg=true;
							break;
						default:
						}
					}
				}
			}
		}
		return flg;
	}
	/*　ダイヤに書き込んでよいかチェック */
	public boolean daiken(int num,int pl,int xx,boolean ff,int dp) {
		boolean sfl=false;/*　最終判定フラグ */
		// num is the card and xx its pile index; pl names the pile that loses it when ff is true
		// (1 column, 3 stack, other values remove nothing); dp is 0 to search all foundations or k
		// to test foundation k-1 only.
		if(num > 0) {/* カードが生きてないと意味なし */
			int ncd=((num-1) % 13)+1;/*　押したカードの番号 */
			int nst=(num-1)/13;/*　押したカードの種類（スート）*/
			int stn=0;/*　どこのダイヤに書き込もうとしているか判定　０〜３*/

			// Takes the first of foundations 0 to 3 that accepts: an empty one needs rank difst, a
			// started one the next rank, and with difl the same suit too. A foundation at rank 13
			// accepts nothing more, since no rank is 14.
			if(dp <= 0) {/*　カードを書き込めるか調べる */
				for(int i=0;i<4;i++) {/*　ダイヤ全部を調べる */
					int bst=di[0][i];/*　ダイヤに入っているカードのスート */
					int bcd=di[1][i];/*　ダイヤの数 */
					stn=i;
					if(bcd==0) {
						if(ncd==difst) {
							sfl=true;
							break;
						}
					}
					else if(bcd+1 == ncd) {
						if(!difl) {
							sfl=true;/*　スート自由*/
							break;
						}
						else if(bst==nst) {
							sfl=true;
							break;
						}/*ループ終わり*/
					}
				}
			}
			else {/*　カードを指定ダイヤに書き込めるか調べる */
					// dp is counted from 1 so that 0 can mean any foundation.
					dp--;
					stn=dp;/*　書き込むダイヤを保管　*/
					int bst=di[0][dp];/*　ダイヤに入っているカードのスート */
					int bcd=di[1][dp];/*　ダイヤの数 */
					if(bcd==0) {
						if(ncd==difst)
							sfl=true;
					}
					else if(bcd+1 == ncd) {
						if(difl) {
							if(bst==nst)
								sfl=true;
							}
						else {
								sfl=true;/*　スート自由*/
							}
					}
				}
			/*　書き込み予定調査終了　*/
			
			if(sfl && ff) {/*　書いてOKの時　*/
				/*　先頭のインデックスにスート*/
				di[0][stn] = nst;/* 書き込むダイヤのスート情報を記憶 */
				// A foundation keeps only its top card's suit, rank and number; the cards beneath
				// are not stored.
				di[1][stn] = ncd;/* 書き込むダイヤの数を記憶 */
				di[2][stn] = num;/* 書き込むダイヤのカードグラフィックの配列番号を保存 */
				dinum++;/* カウント */
				// Removal takes the last row of the source column or stack, so num must be that
				// pile's exposed card when ff is true.
				switch(pl) {/*カードの元の位置を調べる　1=ベース　3=スタック*/
					case 1:
						int mai=ba[0][xx];
						ba[mai][xx]=0;/* ベースのカードを消す */
						ba[0][xx]--;/* ベースの最大枚数を減らす */
						// Removing the last card can shorten or end the bottom run, so sq is
						// recomputed.
						sqncheck(xx);
						break;
					case 3:
						mai=st[0][xx];
						st[mai][xx]=0;/* スタックのカードを消す */
						st[0][xx]--;/* スタックの最大枚数を減らす */
						stnum--;
						break;
				}
			}
		}
		return sfl;
	}
	/*シークエンス番号チェック */
	public void sqncheck(int x) {
		
		// Walks up from the last card while each card above is one rank higher and passes the stfl
		// color rule; sq[x] becomes the topmost row of that run. With stfl 3 and ranks 5, 9, 8, 7
		// from row 1, the 8 and 9 continue the run and the 5 breaks it, so sq is 2.
		int num=ba[0][x];/* そのベースの最大動き枚数 */
		sq[x]=1;/* とりあえず　*/
		if(num > 1) {
			int bfnum=ba[num][x];
			int bfcd=((bfnum-1) % 13)+1;/*　押したカードの番号 */
			int bfst=(bfnum-1)/13;/*　押したカードの種類（スート）*/
			for(int i=num-1;i>0;i--) {
				int nxnum=ba[i][x];
				int nxcd=((nxnum-1) % 13)+1;/*　押したカードの番号 */
				int nxst=(nxnum-1)/13;/*　押したカードの種類（スート）*/
				
				// The run stops at row i+1 as soon as the rank or the color breaks.
				if((bfcd+1) !=nxcd) {
					sq[x]=i+1;
					break;
				}
				boolean fl=false;
				if(stfl==0) {/*　同じ種類 */
					if(bfst==nxst)
						fl=true;
				}
				else if(stfl==1) {/*　違う色*/
					if((bfst%2)!=(nxst%2))
						fl=true;
				}
				else if(stfl==2) {/*　同じ色*/
					if((bfst%2)==(nxst%2))
						fl=true;
				}
				else if(stfl==3) {/*　条件なし　*/
					fl=true;
				}
				
				if(!fl) {/*　種類がダメな時 */
					sq[x]=i+1;
					break;
				}
				bfcd=nxcd;/*　次へバトンタッチする*/
				bfst=nxst;
			}
		}
		else if(num == 0)/*　無しは無し */
			sq[x]=0;
	}
	
	/*　カードが移動できるかチェック */
	
	public boolean cardcheck() {
		// Looks for any legal move in a fixed order: column ends to foundations, stack tops to
		// foundations or columns, undealt cards to foundations or columns, every stack card when
		// recycling is on, then column-to-column moves. With hntfl set, a move found outside the
		// undealt pile is stored as the hint selection.
		boolean chkfl=false;/*　移動できるカードがあるかフラグ */
		/*　まずベースカードをチェック */
		
		for(int i=0;i<8;i++) {
			int mai=ba[0][i];
			if(mai > 0) {
				int bnum=ba[mai][i];
				if(daiken(bnum,1,i,false,0)) { /* ダイヤにおけるかチェック */
					if(hntfl) {/*　ヒント表示する場合　*/
						bfx=i;
						bfy=mai;
						bfpl=1;
						chofl=true;
					}
					chkfl=true;
					break;
				}
			}
		}
		
		if(!chkfl) {/*　カードがダイヤに行けない場合はスタックをチェック */
			scantop:for(int i=0;i<3;i++) {
				int mai=st[0][i];
				if(mai > 0) {
					int bnum=st[mai][i];
					if(daiken(bnum,3,i,false,0)) { /* ダイヤにおけるかチェック */
						if(hntfl) {/*　ヒント表示する場合　*/
							bfx=i;
							bfy=mai;
							bfpl=3;
							chofl=true;
						}
						chkfl=true;
						break;
					}
					// A stack top also counts when it fits on any column's exposed card; an empty
					// column is tested with target 0 read from ba[0][j], and num<30 keeps room for
					// one more row.
					for(int j=0;j<8;j++) {/*　スタックカードをベースに移せるかチェック */
						int num=ba[0][j];
						int nnum=ba[num][j];
						if(checkset(nnum,bnum,0,false) && num < 30) {
							if(hntfl) {/*　ヒント表示する場合　*/
								bfx=i;
								bfy=mai;
								bfpl=3;
								chofl=true;
							}
							chkfl=true;
							break scantop;
						}
					}
				}
			}
		}
		
		if(!chkfl && tenum > 0) {/*　ダイヤにも移せなくてスタックにも移せない状態でテーブルが残っている場合 */
			scante:for(int i=0;i<tenum;i++) {
				int bnum=te[i];
				// Undealt cards are checked regardless of their order, since dealing can bring any
				// of them up; pl 2 with ff false only tests.
				if(daiken(bnum,2,i,false,0)) { /* ダイヤにおけるかチェック */
					chkfl=true;
					break;
				}
				for(int j=0;j<8;j++) {/*　ベースにおけるかチェック */
					int num=ba[0][j];
					int nnum=ba[num][j];
					if(checkset(nnum,bnum,0,false) && num < 30) {
						chkfl=true;
						break scante;
					}
				}
			}
		}
		
		// When recycling is on, buried stack cards can reach the top after a pass, so each stack
		// card is tested; bfy 0 is stored because the hint only marks the stack.
		if(tefl && !chkfl) {/* テーブルチェックが完了して、ダメな場合　スタックから引きなおす設定の時 */
			scanst:for(int i=0;i<3;i++) {
				int mai=st[0][i];
				if(mai > 0) {
					for(int j=1;j <= mai;j++) {
						int bnum=st[j][i];/* まずダイヤに行けるかチェック */
						if(daiken(bnum,3,i,false,0)) {
							if(hntfl) {/*　ヒント表示する場合　*/
								bfx=i;
								bfy=0;
								bfpl=3;
								chofl=true;
							}
							chkfl=true;
							break scanst;
						}
						for(int k=0;k<8;k++) {/*　次にベースに行けるかチェック */
							int num=ba[0][k];
							int nnum=ba[num][k];
							if(checkset(nnum,bnum,0,false) && num < 30) {
								if(hntfl) {/*　ヒント表示する場合　*/
									bfx=i;
									bfy=0;
									bfpl=3;
									chofl=true;
								}
								chkfl=true;
								break scanst;
							}
						}
					}
				}
			}
		}
		
		// Column-to-column pass: i is the target with mai cards, j the source with num cards.
		if(!chkfl) {/*　テーブルも無く、それでもダメな場合 */
			scanba:for(int i=0;i<8;i++) {
				int mai=ba[0][i];
				for(int j=0;j<8;j++) {
					if(i!=j) {
						int num=ba[0][j];
						if(num > 0) {
							// For an empty target ba[mai][i] is the count 0, so checkset applies
							// the empty-column rule.
							int nnum=ba[mai][i];
							int bnum=ba[num][j];
							if(checkset(nnum,bnum,0,false) && mai < 30) {/*　一番下のカードを移せるかチェック */
								// If the last card forms its own run (num equals sq[j]), moving it
								// counts unless the target is empty and the card is alone; if it
								// ends a longer run, the move counts only when the card above it
								// could then go to a foundation.
								if(num == sq[j]) {/*　そのベースがシクエだった場合 */
									if(mai != 0) {
										if(hntfl) {/*　ヒント表示する場合　*/
											bfx=j;
											bfy=num;
											bfpl=1;
											chofl=true;
										}
										chkfl=true;
										break scanba;
									}
									else {/* カードが無い場合は移せない物を探す */
										if(num > 1) {/* その次のカードをとりあえずターゲットとする？ */
											if(hntfl) {/*　ヒント表示する場合　*/
												bfx=j;
												bfy=num;
												bfpl=1;
												chofl=true;
											}
											chkfl=true;
											break scanba;
										}
									}
								}
								else {
									if(num > 1 && daiken(ba[num-1][j],1,j,false,0)) {/* その下のカードをダイヤに送れる場合 */
										if(hntfl) {/*　ヒント表示する場合　*/
											bfx=j;
											bfy=num;
											bfpl=1;
											chofl=true;
										}
										chkfl=true;
										break scanba;
									}
								}
							}
							// With a sequence rule the whole bottom run from sq[j] is tested as
							// one block; onto an empty column it counts only when cards remain
							// above the run.
							if(sqfl > 0) {/* 一番下がシークエンスになってない物を動かせないか確認 */
								bnum=ba[sq[j]][j];
								if(checkset(nnum,bnum,0,false)  &&  (mai+num-sq[j]) < 30) {
									if(mai != 0) {/* カードがない場合は残しておく */
										if(hntfl) {/*　ヒント表示する場合　*/
											bfx=j;
											bfy=sq[j];
											bfpl=1;
											chofl=true;
										}
										chkfl=true;
										break scanba;
									}
									else {/* カードが無い場合は移せない物を探す */
										if(sq[j] > 1) {/* その次のカードをとりあえずターゲットとする？ */
											if(hntfl) {/*　ヒント表示する場合　*/
												bfx=j;
												bfy=sq[j];
												bfpl=1;
												chofl=true;
											}
											chkfl=true;
											break scanba;
										}
									}
								}
								// With sqfl 2 each partial block starting at row k counts when the
								// card left above it could go to a foundation.
								if(sqfl == 2 && num > sq[j]) {/*　もし、シークエンス設定がウェーバリーだった場合 */
									for(int k=num;k > sq[j];k--) {
										bnum=ba[k][j];/*　１枚づつ調べていく */
										if(checkset(nnum,bnum,0,false) && (mai+num-k) < 30 && k > 1
												&& daiken(ba[k-1][j],1,j,false,0)) {/* 下のカードがダイヤに置ける場合 */
											if(hntfl) {/*　ヒント表示する場合　*/
												bfx=j;
												bfy=k;
												bfpl=1;
												chofl=true;
											}
											chkfl=true;
											break scanba;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Returns true whenever the warning is switched off or the game is won, so finishfl then
		// never shows the message and restart keeps its first deal.
		if(!msgfl || dinum== 52)/* メッセージ表示設定＝なしの場合 と カードを全部ダイヤに送った場合、 フラグはたてておく */
			chkfl=true;
		return chkfl;/* カード移動不可能＝ false */
	}

	
												/*メッセージボックス用*/
	/* 呼び出し元アプレットからフレームを取得する */
	public Frame getFrame(){
		// Walks up the container tree to the nearest Frame, which is passed to the settings
		// dialog; returns null when no ancestor is a Frame.
		Container parent = this.getParent();

		while( (parent instanceof Frame) == false && parent != null){
			parent = parent.getParent();
		}
		return (Frame)parent;
	}
}
