/*
 * Runs a one-player card game as an AWT applet: the four aces start on four goal piles, twelve
 * tableau columns get one card each, and the other 36 cards form a stock that is turned onto a
 * waste pile. init queues two image sheets, start launches run on a thread that waits for them and
 * cuts them into card images through cardini, which deals through restart, and run then draws the
 * board with playgame. Mouse press and release are each decoded into a place code; the pair then
 * sends a clicked card to a goal, selects it for a second click, or moves a dragged card. Column
 * rules come from checkset and goal rules from daiken. Board drawing goes into imgbf, which paint
 * copies into the framed buffer imgfix before it reaches the screen.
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

public class ftnfavor extends Applet
			implements ActionListener, MouseListener, MouseMotionListener, Runnable{

	private static final long serialVersionUID = 1L;

	//  カードイメージ
	Image[] cardimg = new Image[54];
	/**
	 * Same indexing as cardimg; playgame draws these for the selected card.
	 */
	Image[] darkimg = new Image[54];
	/**
	 * One back design per cut from back.gif, at most 13; backnum picks the one shown on the stock
	 * while its top card is being dragged.
	 */
	static Image[] backimg = new Image[13];
	Image cdimg;			//  カードイメージ
	Image bkimg;			//  背モード用イメージ
	Image dkimg;			//  暗色カード用イメージ
	Graphics gfix;			//  固定画像用イメージのグラフィック
	Graphics gbf;			//  背景や変動部用イメージのグラフィック
	Graphics gdr;			//  ドラッグ用画像のグラフィック
	Image imgfix;			//  固定画像
	Image imgbf;			//  背景や文字などの変動部用
	Image imgdr;			//  ドラッグ用画像

	MediaTracker mt;		//  カードイメージ用
	Thread th = null;		//  ロード待表示用

	/**
	 * Phase counter: 0 while the sheets load, 1 while the cut cards load, 2 during play, and 3 to
	 * 17 while run spells out the win message.
	 */
	int mtnum;
	
	// カードデータ
	int[] te = new int[36];						//<--テーブル上山札
	/**
	 * Indexed [field][goal]: field 0 is suit, field 1 rank (0 when empty, and daiken then accepts
	 * only difst), field 2 the card number to draw.
	 */
	int[][] di = new int[3][4];					//<--ゴール用(スート,カードNO.,イメージNO.)
	/**
	 * Indexed [row][column]: row 0 holds the card count and rows 1..count the cards bottom to top,
	 * so ba[ba[0][c]][c] is the top card. For an empty column that expression reads the count
	 * itself, 0, which checkset treats as an empty spot. Rows stop at 15, hence every mai < 15
	 * test before adding a card.
	 */
	int[][] ba = new int[16][12];				//<--場の状態 [枚数][列]
	/**
	 * Waste pile, same layout as te: top at st[stnum-1].
	 */
	int[] st = new int[36];						//<--テーブル上grave札
	static int cdw, cdh, backmax, backnum;		//<--カード幅、カード高さ、背モード数、背モード
	static boolean chngfl;						//<--設定変更フラグ
	/**
	 * stfl picks the suit rule in checkset (0 same suit, 1 differing suit parity, 2 equal parity,
	 * 3 any); bafl picks what may fill an empty column (1 king, 2 any card, 3 the rank just below
	 * difst).
	 */
	static int stfl, bafl;						//<--設定：(縦列,横列)
	/**
	 * tefl lets a click on the empty stock turn the waste back into it and makes cardcheck test
	 * every waste card; msgfl false makes cardcheck always report a move, hiding the no-move
	 * message.
	 */
	static boolean tefl, msgfl;					//<--設定：(テーブル上山札とgrave札スイッチ,メッセージ表示フラグ)
	int w, h, hh;								//<--colmn間,row間,2row目のy値
	int tenum, stnum, dinum, difst;				//<--テーブル上枚数,grave枚数,ゴール枚数,ゴールの開始カード
	Button trybt, setbt;						//<--開始ボタン,設定ボタン
	int tex, tey, bax, bay, dix, diy;			//<--テーブル上x,テーブル上y,場上x,場上y,dix=ゴールx,diy=ゴールy
	int stx, sty;								//<--grave上x,grave上y
	/**
	 * prspl codes the pressed place: 0 none, 1 stock, 2 waste, 3 column, 4 goal; chox is the
	 * column or goal index and distx/disty the press offset inside the card, kept so a dragged
	 * card does not jump.
	 */
	int prspl, chox, dr1stx, dr1sty, distx, disty, drx, dry;//<--mouseのプレス位置,選択場NO,ドラッグの開始X,Y,ドラッグされたカードのX,Y
	boolean chofl, drgst, dspfl;											//<--選択された,ドラッグ始まった,待機文字の点滅
	/**
	 * bfpl uses the same place codes for the card selected by a first click; bfx is its column
	 * when bfpl is 3.
	 */
	int bfpl, bfx;								//<--選択場所,選択位置
	boolean finishfl, hntfl;					//<--終了判定フラグ,ヒントモード指示
	int hntcnt;									//<--ヒント指示カウント
	/**
	 * Offset of the board inside the applet; mouse handlers subtract it so all hit tests use board
	 * coordinates.
	 */
	final int zx = 8, zy = 38;					//<--全体位置補正x,y
	int allx, ally;								//<--盤面サイズのx,y

	// 完成メッセージ用
	Font f1 = new Font("TimesRoman", Font.BOLD, 30);
	String kans = "CONGRATULATION!";
	/**
	 * Width of the win message in f1, used to centre it.
	 */
	int kanlen = this.getFontMetrics(f1).stringWidth(kans);

	/**
	 * Background is set twice: the gold one is current when imgfix is made, and the green one
	 * stays current afterwards, so every getBackground fill of the board is green. The layout is
	 * null so the buttons keep their absolute bounds. Both sheets join tracker ID 0, which run
	 * waits on, and dspset draws the fixed frame into imgfix once.
	 */
	public void init() {
		setLayout(null);
		// allx leaves zx on each side; ally leaves zy on top and 23 below, the strip where dspset
		// writes the footer at ally + 54.
		allx = getSize().width - (zx * 2);
		ally = getSize().height - (zy + 23);
		setBackground(new Color(208,158,  0));		//<--フレーム色
		setForeground(Color.black);					//<--文字色
		imgfix = createImage(getSize().width , getSize().height);
		gfix = imgfix.getGraphics();
		setBackground(new Color(0,128,0));			//<--場の色
		setForeground(Color.black);					//<--文字色
		imgbf = createImage(allx , ally);			//<--ベースイメージを場の色で指定し直す
		gbf = imgbf.getGraphics();
		imgdr = createImage(allx , ally);
		gdr = imgdr.getGraphics();
		dspfl = true;
		mtnum = 0;
		bafl = 2;									//(空列に無条件)
		tefl = false;
		stfl = 0;									//(同じスート)
		difst = 1;									//(Ace)
		msgfl = true;
		this.add(trybt = new Button("開　始"));
		trybt.setBounds(50,10, 60,20);
		this.add(setbt = new Button("設　定"));
		setbt.setBounds(130,10, 60,20);
		trybt.addActionListener(this);
		setbt.addActionListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		mt = new MediaTracker(this);
		cdimg = getImage(getCodeBase(),"trump.gif");
		mt.addImage(cdimg , 0);						//<--固定部待ち
		bkimg = getImage(getCodeBase(),"back.gif");
		mt.addImage(bkimg , 0);						//<--固定部待ち
		backnum = 1;
		dspset(gfix);
	}
	
	/**
	 * Needs cdw, cdh and backmax already set by run from the loaded sheets. A fresh tracker is
	 * used so that ID 1 covers only the images made here, which run then waits on before play
	 * starts.
	 */
	public void cardini() {
		mt = new MediaTracker(this);
		ImageFilter filter = new DarkFilter();
		ImageProducer producer = new FilteredImageSource(cdimg.getSource(), filter);
		dkimg = createImage(producer);
		mt.addImage(dkimg , 1);						//<--固定部待ち
		for (int i = 0; i < 4; i++) {				// テーブル上、場上カード
			for (int j = 0; j < 13; j++) {			// 各種濃淡カードを事前に選別
				// Sheet row i is a suit and column j a rank, so the cut at row 1, column 0 becomes
				// card 14, which decodes to rank (14-1)%13+1 = 1 and suit (14-1)/13 = 1.
				int k = i * 13 + j + 1;
				cardimg[k] = createImage(new FilteredImageSource(cdimg.getSource(),
							 new CropImageFilter(j * cdw, i * cdh, cdw, cdh)));
				darkimg[k] = createImage(new FilteredImageSource(dkimg.getSource(), 
							 new CropImageFilter(j * cdw, i * cdh, cdw, cdh)));
				mt.addImage(cardimg[k] , 1);		// 変動部待ち
				mt.addImage(darkimg[k] , 1);
			}
		}
		for (int i = 0; i < backmax; i++) {			// 背モード(default1)
			backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(),
						 new CropImageFilter(i * cdw, 0, cdw, cdh)));
			mt.addImage(backimg[i] , 1);	
		}
		// Six card widths plus five gaps, with 80 pixels kept spare, then centred. Example: allx
		// 600 and cdw 72 give w = (600-432-80)/5 = 17 and bax = (600-432-85)/2 = 41.
		w = (allx - 6 * cdw - 80) / 5;				// 6列の余白(x方向)
		h = (ally - cdh * 4) / 5;                   // 余白(y方向)
		bax = (allx - 6 * cdw - 5 * w) / 2;			// 場上x(開始位置)
		diy = (ally - cdh * 4 - 3 * h) / 2;			// ゴールy(開始位置)
		// Goals start at the second column; the stock sits under the third column and the waste
		// under the fourth, one row below the second tableau row.
		dix = bax + cdw + w;						// ゴールx
		bay = diy + cdh + h;						// 場上y0
		tex = bax + 2 * (cdw + w);					// テーブル上x
		tey = bay + 2 * (cdh + h);					// テーブル上y
		stx = bax + 3 * (cdw + w);					// grave上x
		sty = tey; 									// grave上y(=tey)
		hh = bay + cdh + h;							// 場上2列目のy位置
		restart();
	}
	
	/**
	 * Clears every pile and selection and sets mtnum back to 2, so a later win can run the message
	 * animation again.
	 */
	public void restart() {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 3; j++) {           // ゴールカード初期化
				di[j][i] = 0;
			}
		}
		for (int i = 0; i < 12; i++) {              // 場カード初期化
			for (int j = 0; j < 16; j++) {
				ba[j][i] = 0;
			}
		}
		for (int i = 0; i < 36; i++) {
			te[i] = 0;                              // 山カード初期化
			st[i] = 0;                              // grave初期化
		}
		finishfl = true;
		chofl = false;
		hntfl = false;
		hntcnt = 0;
		mtnum = 2;
		// Deals again until cardcheck finds at least one move; with msgfl false cardcheck always
		// returns true, so one deal is made.
		do {
			cardset();
		} while(!cardcheck());
	}
	                                                   
	/**
	 * Fills the goals directly and leaves 48 cards for the deck. i%13 == 0 picks i = 0, 13, 26,
	 * 39, that is cards 1, 14, 27, 40, the rank-1 card of each suit, and goal j gets suit j.
	 */
	public void cardset() {
		int[] rd = new int[52];
		int j = 0;
		int num = 0;
		for (int i = 0; i < 52; i++) {
			if (i % 13 == 0) {
				di[2][j] = i + 1;
				di[1][j] = i % 13 + 1;
				di[0][j] = i / 13;
				j++;
			} else {
				rd[num] = i + 1;
				num++;
			}
		}
		// Shuffle: rd[i] is swapped with a random slot among rd[i..47]; i stops at 46 because the
		// last slot has only itself left.
		for (int i = 0; i < 47; i++) {
			num = (int)(Math.random() * (48 - i));
			int es = rd[num + i];
			rd[num + i] = rd[i];
			rd[i] = es;
		}
		num = 0;
		// First 12 shuffled cards go one per column, the remaining 36 (rd[12..47]) to the stock.
		for (int i = 0; i < 12; i++) {
			ba[1][i] = rd[num];
			num++;
			ba[0][i] = 1;
		}
		for (int i = 0; i < 36; i++) {
			te[i] = rd[i + 12];
		}
		dinum = 4;
		tenum = 36;
		stnum = 0;
	}
	
	public void paint(Graphics g) {					//<--update呼出ごとのイメージ再描画(ｶｰﾄﾞ操作毎の全スクリーン貼付け)
		gfix.drawImage(imgbf, zx, zy, this);		//<--ﾌｨｯｸｽで場などの変動部分を回帰させる
		g.drawImage(imgfix, 0, 0, this);			//<--ﾌｨｯｸｽで固定部分を画面描画
		
	}

	/**
	 * The default update clears the area before painting; calling paint directly avoids that
	 * because paint covers the whole applet.
	 */
	public void update(Graphics g) {				//<--repaint、他ﾌﾟﾛｸﾞﾗﾑ移動時など
		paint(g);
	}
	
	/**
	 * A thread is started only while loading is unfinished; once mtnum is 2 a restart of the
	 * applet only repaints.
	 */
	public void start() {							//<--ﾌﾟﾛｸﾞﾗﾑｾｯﾄｱｯﾌﾟ
		if(th == null && mtnum < 2) {
			th = new Thread(this);
			th.start();
		}
		repaint();
	}
	
	public void stop() {							//<--ｽﾚｯﾄﾞ停止
		if(th != null && mtnum >= 2) {
			th = null;
		}
	}

    public void destroy() {							//<--ﾌﾟﾛｸﾞﾗﾑ終了
		gfix.dispose();
		gbf.dispose();
		gdr.dispose();
		removeMouseListener(this);
		removeMouseMotionListener(this);
	}

	/**
	 * mtnum picks the role: below 2 it loads and starts play, at 2 it is the thread started by
	 * playgame on a win.
	 */
	public void run() {								//<--ロード待ち、または完成メッセージ表示
		if (mtnum < 2) {
			dspfl = true;
			while(!mt.checkID(0, true)) {
				openwait(gbf);
				try {
					Thread.sleep(500);
				}
				catch(InterruptedException e) {}
			}
			// The sheet is 13 cards wide and 4 high; the +1 lets a sheet one pixel short still
			// give full size, e.g. width 935 gives 936/13 = 72 where 935/13 would give 71.
			cdw = (cdimg.getWidth(this) + 1) / 13;			// カード幅、カード高さ
			cdh = (cdimg.getHeight(this) + 1) / 4;
			backmax = (bkimg.getWidth(this) + 1) / cdw;		// 背モード数
			// backimg has only 13 slots.
			if (backmax > 13) backmax = 13;
			openwait(gbf);
			mtnum = 1;
			cardini();
			while(!mt.checkID(1, true)) {
				openwait(gbf);
				try {
					Thread.sleep(500);
				}
				catch(InterruptedException e) {}
			}
			mtnum = 2;
			// stop() only clears th, so the loop keeps running until run returns. Clearing th lets
			// a win start a new thread; start() makes none once mtnum is 2.
			stop();
			playgame(gbf);
		} else if (mtnum == 2) {
			// mtnum climbs 3 to 17, so kansei draws the first 1 to 15 letters, the length of kans;
			// it is left at 17, so later playgame calls draw the whole message at once.
			for (int i = 0; i < 15; i++) {
				mtnum++;
				kansei(gbf);
				try {
					Thread.sleep(150);
				}
				catch(InterruptedException e) {}
			}
			stop();
			return;
		}
	}
	
	/**
	 * Each call flips dspfl and draws the text only every other call, so with the 500 ms sleeps in
	 * run the text blinks.
	 */
	public void openwait(Graphics g) {				//<--待機画面
		g.setColor(getBackground());		
		g.fillRect(0, 0, allx, ally);
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.setColor(new Color(255, 255, 0));	
		if (!dspfl) {
			dspfl = true;
		} else {
			dspfl = false;
			if (mtnum == 0) {
				g.drawString("Loading .....", (allx - 130) / 2, (ally - 120) / 2);
			} else {
				g.drawString("Setting .....", (allx - 130) / 2, (ally - 120) / 2);
			}
		}
		repaint();	
	}
	
	public void kansei(Graphics g) {		//<--完成メッセージを1文字ずつ表示
		// Draws over the previous step without clearing, each time a longer prefix at the same
		// spot; font f1 and black were set on gbf by playgame before it started the thread.
		g.drawString(kans.substring(0,mtnum - 2), (allx - kanlen) / 2, ally / 2);
		repaint();
	}
	
	/**
	 * Drawn only into gfix, which paint never clears, so the frame and titles stay while paint
	 * replaces only the board area.
	 */
	public void dspset(Graphics g) {				//<--画面設定
		g.setColor(new Color(208,158,  0));
		g.fillRect(0, 0, getSize().width, getSize().height);
		g.setColor(Color.black);
		g.drawRect(zx - 3, zx - 3, getSize().width - 11, getSize().height - 26);
		g.drawLine(zx - 3, zy - 3, allx + 10, zy - 3);			//<--全体枠
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.drawString("F O R T U N E 'S  F A V O R", allx - 485, zy - 8);
		g.setFont(new Font("TimesRoman", 0, 12));
		g.drawString("Fortune's Favor  Ver1.1", zx + 7, ally + 54);
		g.drawString("Copyright (c) 2003- Example Maker  All rights reserved", allx - 235, ally + 54);
		g.setColor(new Color(0,96,0));
		g.drawLine(zx - 2, zy - 2, allx + 9, zy - 2);			//<--盤面枠（影）
		g.drawLine(zx - 2, zy - 1, allx + 8, zy - 1);
		g.drawLine(zx - 2, zy,     zx - 2,   ally + 39);
		g.drawLine(zx - 1, zy,     zx - 1,   ally + 38);
		g.setColor(new Color(0,158,0));
		g.drawLine(allx + 9, zy - 1, allx + 9, ally + 39);		//<--盤面枠（光）
		g.drawLine(allx + 8, zy,     allx + 8, ally + 39);
		g.drawLine(zx,  ally + 38,   allx + 7, ally + 38);
		g.drawLine(zx - 1,   ally + 39, allx + 7, ally + 39);
	}
	
	/**
	 * Redraws the whole board from te, st, ba and di; every move and click ends here.
	 */
	public void playgame(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, allx, ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman", Font.BOLD, 14));
		g.drawString(("残り枚数：" + (52 - dinum)), dix + 4 * (cdw + w), diy + 20);
		g.setColor(new Color(0, 158, 0));
		for (int i = 0; i < 12; i++) {
			int mai = ba[0][i];
			int prx, yb;
			if (i > 5) { 							//<--後半6列は2段目(hh)に並べる
				prx = bax + (i - 6) * (cdw + w);
				yb = hh;
			} else {
				prx = bax + i * (cdw + w);
				yb = bay;
			}
			if (mai > 0) {
				// The selected column's top card is drawn from the darkened set.
				if (chofl && bfx == i && bfpl == 3) {
					g.drawImage(darkimg[ba[mai][i]], prx, yb, this);
				} else {
					g.drawImage(cardimg[ba[mai][i]], prx, yb, this);
				}
			} else {
				g.drawRect(prx, yb, cdw - 1, cdh - 1);
			}
		}
		for (int i = 0; i < 4; i++) {
			int prx = dix + i * (cdw + w);
			if (di[2][i] == 0) {
				g.drawRect(prx, diy, cdw - 1, cdh - 1);
			} else {
				g.drawImage(cardimg[di[2][i]], prx, diy, this);
			}
		} 
	   	if (tenum == 0) {
			g.drawRect(tex, tey, cdw - 1, cdh - 1);		// カードがなくなった場所
		} else if (chofl && bfpl == 1) {
			g.drawImage(darkimg[te[tenum - 1]], tex, tey, this);
		} else {
			g.drawImage(cardimg[te[tenum - 1]], tex, tey, this);
		}
		if (stnum == 0) {
			g.drawRect(stx, sty, cdw - 1, cdh - 1);
		} else if (chofl && bfpl == 2) {
			g.drawImage(darkimg[st[stnum - 1]], stx, sty, this);
		}  else {
			g.drawImage(cardimg[st[stnum - 1]], stx, sty, this);
		}
		if (!finishfl && msgfl) {
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman", Font.BOLD, 14));
			g.drawString(("これ以上、置けません。"), dix + 4 * (cdw + w), diy + 50);
		}
		// On the first pass after a win mtnum is 2, so a thread runs the letter animation; later
		// passes find mtnum above 2 and draw the full message.
		if (dinum == 52) {
			g.setColor(Color.black);
			g.setFont(f1);
			if (mtnum == 2) {
				th = new Thread(this);
				th.start();
			} else {
				g.drawString(kans, (allx - kanlen) / 2, ally / 2);
			}
			finishfl = true;
		}
		repaint();
	}

	/**
	 * First layer of the drag background in imgdr: clears it and draws the parts that never move
	 * while dragging; one of the dragimg methods then adds the piles with the lifted card taken
	 * out.
	 */
	public void dragimgfx(Graphics g) {				//<--ドラッグ用
		g.setColor(getBackground());
		g.fillRect(0, 0, allx, ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman", Font.BOLD, 14));
		g.drawString(("残り枚数：" + (52 - dinum)), dix + 4 * (cdw + w), diy + 20);
		g.setColor(new Color(0, 158, 0));
		for (int i = 0; i < 4; i++) {
			int prx = dix + i * (cdw + w);
			if (di[2][i] == 0) {
				g.drawRect(prx, diy, cdw - 1, cdh - 1);
			} else {
				g.drawImage(cardimg[di[2][i]], prx, diy, this);
			}
		} 
		if (!finishfl && msgfl) {
			g.setColor(Color.red);
			g.drawString(("これ以上、置けません。"), dix + 4 * (cdw + w), diy + 50);
		}
	}

	public void dragimgte(Graphics g) {
		g.setColor(new Color(0, 158, 0));
		for (int i = 0; i < 12; i++) {
			int mai = ba[0][i];
			int prx, yb;
			if (i > 5) { 							//<--後半6列は2段目(hh)に並べる
				prx = bax + (i - 6) * (cdw + w);
				yb = hh;
			} else {
				prx = bax + i * (cdw + w);
				yb = bay;
			}
			if (mai > 0) {
				g.drawImage(cardimg[ba[mai][i]], prx, yb, this);
			} else {
				g.drawRect(prx, yb, cdw - 1, cdh - 1);
			}
		}
		if (tenum < 1) {
			g.drawRect(tex, tey, cdw - 1, cdh - 1);		// カードがなくなった場所
		} else {
			// While the stock top is lifted, a card back is shown in its place.
			g.drawImage(backimg[backnum], tex, tey, this);
		}
		if (stnum == 0) {
			g.drawRect(stx, sty, cdw - 1, cdh - 1);
		} else {
			g.drawImage(cardimg[st[stnum - 1]], stx, sty, this);
		}
	}

	public void dragimgst(Graphics g) {
		g.setColor(new Color(0, 158, 0));
		for (int i = 0; i < 12; i++) {
			int mai = ba[0][i];
			int prx, yb;
			if (i > 5) { 							//<--後半6列は2段目(hh)に並べる
				prx = bax + (i - 6) * (cdw + w);
				yb = hh;
			} else {
				prx = bax + i * (cdw + w);
				yb = bay;
			}
			if (mai > 0) {
				g.drawImage(cardimg[ba[mai][i]], prx, yb, this);
			} else {
				g.drawRect(prx, yb, cdw - 1, cdh - 1);
			}
		}
		if (tenum == 0) {
			g.drawRect(tex, tey, cdw - 1, cdh - 1);		// カードがなくなった場所
		} else {
			g.drawImage(cardimg[te[tenum - 1]], tex, tey, this);
		}
		// Shows the card under the lifted one, or an empty outline when the waste had one card.
		if (stnum < 2) {
			g.drawRect(stx, sty, cdw - 1, cdh - 1);
		} else {
			g.drawImage(cardimg[st[stnum - 2]], stx, sty, this);
		}
	}

	public void dragimgba(Graphics g) {
		g.setColor(new Color(0, 158, 0));
		for (int i = 0; i < 12; i++) {
			int mai = ba[0][i];
			int prx, yb;
			if (i > 5) { 							//<--後半6列は2段目(hh)に並べる
				prx = bax + (i - 6) * (cdw + w);
				yb = hh;
			} else {
				prx = bax + i * (cdw + w);
				yb = bay;
			}
			// The pressed column shows the card below the lifted one, or an outline if that was
			// its only card.
			if (chox == i) {
				if (mai > 1) {
					g.drawImage(cardimg[ba[mai - 1][i]], prx, yb, this);
				} else {
					g.drawRect(prx, yb, cdw - 1, cdh - 1);
				}
			} else {
				if (mai > 0) {
					g.drawImage(cardimg[ba[mai][i]], prx, yb, this);
				} else {
					g.drawRect(prx, yb, cdw - 1, cdh - 1);
				}
			}
		}
		if (tenum == 0) {
			g.drawRect(tex, tey, cdw - 1, cdh - 1);		// カードがなくなった場所
		} else {
			g.drawImage(cardimg[te[tenum - 1]], tex, tey, this);
		}
		if (stnum == 0) {
			g.drawRect(stx, sty, cdw - 1, cdh - 1);
		} else {
			g.drawImage(cardimg[st[stnum - 1]], stx, sty, this);
		}
	}

	/**
	 * Called on every drag event: copies the prepared background, then draws the moving card, so
	 * the piles are not rebuilt while the mouse moves.
	 */
	public void dragamete(Graphics g) {
		g.drawImage(imgdr, 0, 0, this);
		g.drawImage(cardimg[te[tenum - 1]], drx, dry, this);
	}

	public void dragamest(Graphics g) {
		g.drawImage(imgdr, 0, 0, this);
		g.drawImage(cardimg[st[stnum - 1]], drx, dry, this);
	}

	public void dragameba(Graphics g) {
		g.drawImage(imgdr, 0, 0, this);
		int mai = ba[0][chox];
		g.drawImage(cardimg[ba[mai][chox]], drx, dry, this);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == trybt) {
			restart();
			playgame(gbf);
		} else if (e.getSource() == setbt) {
			chngfl = false;
			// A new deal follows only if chngfl is true once the modal dialog returns.
			SetFfv setei = new SetFfv(getFrame(), "設　　定　　変　　更", true);
			setei.setVisible(true);				//<--モーダルダイアログなので閉じられるまで戻らない
			if (chngfl) {
				chngfl = false;
				restart();
				playgame(gbf);
			}
		}
	}

	/**
	 * Only records where the press landed; all card moves wait for mouseReleased. Stock and waste
	 * hits need y strictly below the top edge, other places allow it equal.
	 */
	public void mousePressed(MouseEvent e) {		//<--マウスのプレス時の動作
		int x = e.getX() - zx;
		int y = e.getY() - zy;
		drgst = true;
		int sitenx = 0, siteny = 0;
		prspl = 0;
		chox = 0;
		hntfl = false;
		dr1stx = x;
		dr1sty = y;
		if (x >= tex && x < tex + cdw && y > tey && y < tey + cdh) {
			distx = x - tex;
			disty = y - tey;
			prspl= 1;												// 山プレス
		}  else if (x >= stx && x < stx + cdw && y > sty && y < sty + cdh) {
			distx = x - stx;
			disty = y - sty;
			prspl = 2;                                              // grave山プレス
		}  else if (x >= dix && x < dix + 4 * cdw + 3 * w && y >= diy && y < diy + cdh) { 
			for (int i = 0; i < 4; i++) {                           // ゴールカードのプレス
				sitenx = dix + i * (cdw + w);
				if (x >= sitenx && x < sitenx + cdw) {
					prspl = 4;
					chox = i;
					return;
				}
			}		
		}  else {
			// Columns share x positions with the first six; y at or below hh selects the second
			// row, adding 6 to the index.
			for (int i = 0; i < 6; i++) {
				sitenx = bax + i * (cdw + w);
				if (x >= sitenx && x < sitenx + cdw  && y >= bay) {
					int sa = 0;
					siteny = bay;
					if (y >= hh) {
						sa = 6;
						siteny = hh;
					}
					if (y >= siteny && y < siteny + cdh) {
						prspl = 3;
						chox = i + sa;
						distx = x - sitenx;
						disty = y - siteny;
						return;
					}
				}
			}
		}
    }

	/**
	 * Decodes the release spot with the same tests as mousePressed, then treats it as a click or a
	 * drop and finally refreshes finishfl and redraws.
	 */
	public void mouseReleased(MouseEvent e) {		//<--マウスの押しているクリックを離した動作
		int x = e.getX() - zx;
		int y = e.getY() - zy;
		int rlspl = 0;
		int sitenx = 0, siteny = 0;
		int canx = 0;
		if (x >= tex && x < tex + cdw && y > tey && y < tey + cdh) {
			rlspl = 1;												// 山
		}  else if (x >= stx && x < stx + cdw && y > sty && y < sty + cdh) {
			rlspl = 2;                                              // grave山
		}  else if (x >= dix && x < dix + 4 * cdw + 3 * w && y >= diy && y < diy + cdh) { 
			for (int i = 0; i < 4; i++) {                           // ゴールカードドロップ
				sitenx = dix + i * (cdw + w);
				if (x >= sitenx && x < sitenx + cdw) {
					rlspl = 4;
					canx = i;
					break;
				}
			}		
		}  else {
			for (int i = 0; i < 6; i++) {
				sitenx = bax + i * (cdw + w);
				if (x >= sitenx && x < sitenx + cdw  && y >= bay) {
					int sa = 0;
					siteny = bay;
					if (y >= hh) {
						sa = 6;
						siteny = hh;
					}
					if (y >= siteny && y < siteny + cdh) {
						rlspl = 3;
						canx = i + sa;
						break;
					}
				}
			}
		}
		sitenx = Math.abs(x - dr1stx);		
		siteny = Math.abs(y - dr1sty);
		// Counts as a click when the pointer moved under 7 pixels each way and stayed on the same
		// place; e.g. press at (100,200), release at (105,203) on the same card is a click. For
		// stock and waste both chox and canx stay 0, so they always match.
		if (sitenx < 7 && siteny < 7 && prspl > 0 && chox == canx && prspl == rlspl) {
			if (!chofl) {
				switch (rlspl) {
				      case 1 :                                      // 山札
				    	  if (tenum > 0) {
				    		  int bfnum = te[tenum - 1];
				    		  if (!daiken(bfnum, 1, 1, true, 0)) {
				    			  chofl = true;
				    			  bfpl = 1;
				    		  }
				    	  } else if (tefl) {                         // graveを山に戻す
				    		  if (stnum > 0) {
				    			  // Reverses the order: with stnum 3, st[0] becomes te[2] (the new
				    			  // top), st[1] stays te[1], and st[2] becomes te[0].
				    			  for (int i = 0; i < stnum; i++) {
				    				  te[stnum - i - 1] = st[i];
				    				  st[i] = 0;
				    			  }
				    			  tenum = stnum;
				    			  stnum = 0;
				    		  }
				    	  }
				    	  break;
				      case 2 :                                      // grave
				    	  if (stnum > 0) {
				    		  int bfnum = st[stnum - 1];
				    		  if (!daiken(bfnum, 2, 2, true, 0)) {
				    			  chofl = true;
				    			  bfpl = 2;
				    		  }
				    	  } else if (tenum > 0) {                    // 山からめくる
				    		  tenum--;
				    		  st[stnum] = te[tenum];
				    		  te[tenum] = 0;
				    		  stnum++;
				    	  }
				    	  break;
				      case 3 : {                                    // ba
				    	  int mai = ba[0][canx];
				    	  int bfnum = ba[mai][canx];
				    	  if (bfnum > 0) {							 // 1 カードがある場合
				    		  if (!daiken(bfnum, 3, canx, true, 0)) {// 1-1 ゴールに置けなければ選択状態にする
				    			  chofl = true;
				    			  bfx = canx;
				    			  bfpl = 3;
				    		  } else if (mai == 1) {                 // 1-2 ゴールに置いて列が空いたら補充する
				    			  if (stnum > 0) {                   // 1-2-1 graveから補充
				    				  ba[0][canx] = 1;
				    				  stnum--;
				    				  ba[1][canx] = st[stnum];
				    				  st[stnum] = 0;
				    			  } else {                           // 1-2-2 graveなし→山
				    				  if (tenum > 0) {
				    					  ba[0][canx] = 1;
				    					  tenum--;
				    					  ba[1][canx] = te[tenum];
				    					  te[tenum] = 0;
				    				  }
				    			  }
				    		  } 
				    	  }
				    	  break; 
				      }
				}
			} else {                                                // 次のカード選択
				switch (rlspl) {
			      case 1 :
			    	  break;
			      case 2 :                                          //grave押し
			    	  if (bfpl == 1 && tenum > 0) {                 //  2 山札をgraveへ移す
			    		  tenum--;
			    		  st[stnum] = te[tenum];
			    		  te[tenum] = 0;
			    		  stnum++;
			    	  }
			    	  break;
			      case 3 : {                                        // 場押し
			    	  int mai = ba[0][canx];
			    	  int nxnum = ba[mai][canx];
			    	  switch (bfpl) {                                   //3 選択カードを列に重ねる
					  		case  1 : {
					  		   int bfnum = te[tenum - 1];
					  		   // mai < 15 is needed because ba has rows 0..15 and the new card is
					  		   // written to row mai+1. It is checked after checkset, so an
					  		   // over-full column is refused, not overflowed.
					  		   if (checkset(nxnum, bfnum, 0, true) && mai < 15) {
					  			   tenum--;
					  			   ba[mai + 1][canx] = bfnum;
					  			   te[tenum] = 0;
					  			   ba[0][canx]++;
					  		   }
					  		   break;
					  		}
					  		case  2 : {
					  		   int bfnum = st[stnum - 1];
					  		   if (checkset(nxnum, bfnum, 0, true) && mai < 15) {
					  			   stnum--;
					  			   ba[mai + 1][canx] = bfnum;
					  			   st[stnum] = 0;
					  			   ba[0][canx]++;
					  		   }
					  		   break;
					  		}
			    	       	case  3 :
			    	       	   if (bfx != canx) {
			    	       		   int num = ba[0][bfx];
			    	       		   int bfnum = ba[num][bfx];
			    	       		   if (checkset(nxnum, bfnum, 0, true) && mai < 15) {
			    	       			   ba[0][bfx]--;
			    	       			   ba[mai + 1][canx] = bfnum;
			    	       			   ba[num][bfx] = 0;
			    	       			   ba[0][canx]++;
			    	       			   if (num == 1) {
			    	       				   if (stnum > 0) {
			    	       					   ba[0][bfx] = 1;
			    	       					   stnum--;
			    	       					   ba[1][bfx] = st[stnum];
			    	       					   st[stnum] = 0;
			    	       				   } else if (tenum > 0) {
			    	       					   ba[0][bfx] = 1;
			    	       					   tenum--;
			    	       					   ba[1][bfx] = te[tenum];
			    	       					   te[tenum] = 0;
			    	       				   }
			    	       			   }
			    	       		   }
			    	       	   }
			    	       	   break;
			    	  }
			    	  break;
			      }
			      case 4 :               //ゴールへ
			    	  switch(bfpl) {
			    	  	case  1 :
			    	  		if (tenum > 0) {
			    	  			int bfnum = te[tenum - 1];
			    	  			// The goal index is passed plus one because daiken reads 0 as
			    	  			// search all goals.
			    	  			daiken(bfnum, 1, 1, true, canx + 1);
			    	  		}
			    	  		break;
			    	  	case  2 :
			    	  		if (stnum > 0) {
			    	  			int bfnum = st[stnum - 1];
			    	  			daiken(bfnum, 2, 2, true, canx + 1);
			    	  		}
			    	  		break;
			    	  	case  3 : {
			    	  		int mai = ba[0][bfx];
			    	  		if (mai > 0) {
			    	  			int bfnum = ba[mai][bfx];
			    	  			if (daiken(bfnum, 3, bfx, true, canx + 1)) {
			    	  				if (mai == 1) {
			    	  					if (stnum > 0) {
			    	  						ba[0][bfx] = 1;
			    	  						stnum--;
			    	  						ba[1][bfx] = st[stnum];
			    	  						st[stnum] = 0;
			    	  					} else if (tenum > 0) {
			    	  						ba[0][bfx] = 1;
			    	  						tenum--;
			    	  						ba[1][bfx] = te[tenum];
			    	  						te[tenum] = 0;
			    	  					}
			    	  				}
			    	  			}
			    	  		}
			    	  		break;
			    	  	}
			    	  }
			    	  break;
		    	}
			    chofl = false;
			    bfpl = 0;
			}
		} else if (prspl > 0) {
			switch (rlspl) {
			    	case 2 :                               
			    		if (prspl == 1 && tenum > 0) {             //  2 山をgraveに落とす
			    			tenum--;
			    			st[stnum] = te[tenum];
			    			te[tenum] = 0;
			    			stnum++;
			    		} 
			    		break;
			    	case 3 : {
			    		int mai = ba[0][canx];
			    		int nxnum = ba[mai][canx];			        // ドラッグで直接落とす
			    		switch (prspl) {
			    			case  1 :                               //山
			    				if (tenum > 0) {
			    					int bfnum = te[tenum - 1];
			    					if (checkset(nxnum, bfnum, 0, true) && mai < 15) {
			    						tenum--;
			    						ba[mai + 1][canx] = bfnum;
			    						te[tenum] = 0;
			    						ba[0][canx]++;
			    					}
			    				} 
			    				break;             
			    			case  2 :                               //grave
			    				if (stnum > 0) {
			    					int bfnum = st[stnum - 1];
			    					if (checkset(nxnum, bfnum, 0, true) && mai < 15) {
			    						stnum--;
			    						ba[mai + 1][canx] = bfnum;
			    						st[stnum] = 0;
			    						ba[0][canx]++;
			    					} 
			    				} 
			    				break;          
			    			case 3 :                                //場
			    				if (chox != canx) {
			    					int num = ba[0][chox];
			    					int bfnum = ba[num][chox];
			    					if (bfnum > 0 && checkset(nxnum, bfnum, 0, true) && mai < 15) {
			    						ba[0][chox]--;
			    						ba[mai + 1][canx] = bfnum;
			    						ba[num][chox] = 0;
			    						ba[0][canx]++;
			    						if (num == 1) {
			    							if (stnum > 0) {
			    								ba[0][chox] = 1;
			    								stnum--;
			    								ba[1][chox] = st[stnum];
			    								st[stnum] = 0;
			    							} else if (tenum > 0) {
			    								ba[0][chox] = 1;
			    								tenum--;
			    								ba[1][chox] = te[tenum];
			    								te[tenum] = 0;
			    							}
			    						}
			    					}
			    				}
			    				break;
			    		}
			    		break;
			    	}
			    	case 4 :
			    		switch(prspl) {					
			    			case  1 :					//ゴールへ
			    				if (tenum > 0) {
			    	  				daiken(te[tenum - 1], 1, 1, true, canx + 1);
			    				}  
			    	  			break;
			    			case  2 :
			    				if (stnum > 0) {
			    	  				daiken(st[stnum - 1], 2, 2, true, canx + 1);
			    				}  
			    		 	 	break;
			    			case  3 : {
			    				int mai = ba[0][chox];
			    				int bfnum = ba[mai][chox];
			    				if (bfnum > 0) {
			    					if (daiken(bfnum, 3, chox, true, canx + 1)) {
			    						if (mai == 1) {
			    							if (stnum > 0) {
			    								ba[0][chox] = 1;
			    								stnum--;
			    								ba[1][chox] = st[stnum];
			    								st[stnum] = 0;
			    							} else if (tenum > 0) {
			    								ba[0][chox] = 1;
			    								tenum--;
			    								ba[1][chox] = te[tenum];
			    								te[tenum] = 0;
			    							}
			    						}
			    					}
			    				}
			    				break;
			    			}
			    		}
			    		break;
					default:
			    		break;
			}
		}
		// finishfl false makes playgame show the no-move message.
		finishfl = cardcheck();
		playgame(gbf);
	}

	/**
	 * Button 3 clicked twice in the strip right of the board with y under 10 turns on the hint;
	 * mouseMoved resets the count, so both clicks must come without the pointer moving.
	 */
	public void mouseClicked(MouseEvent e) {		//<--右上隅の右クリック2回でヒント表示
		int x = e.getX();
		int y = e.getY();
		int p = e.getButton();
		if (x > allx + zx + 2&& y < zx + 2 && p == 3) {
			hntcnt++;
			if (hntcnt == 2) {
				hntcnt = 0;
				hntfl = true;
				chofl = false;
				bfpl = 0;
				bfx = 0;
				cardcheck();
				playgame(gbf);
			}
		}
	}

	public void mouseMoved(MouseEvent e) {
		hntcnt = 0;
		hntfl = false;
	}
  
	public void mouseEntered(MouseEvent e) {
	}
  
	public void mouseExited(MouseEvent e) {
	}
    
	public void mouseDragged(MouseEvent e) {		//<--マウス押し時の動作
		int x = e.getX() - zx;
		int y = e.getY() - zy;
		if (prspl > 0 && !chofl) {					// プレスがあって未選択時
			drx = x - distx;
			dry = y - disty;
			if (drgst) {      // ドラッグ準備
				drgst = false;
				dragimgfx(gdr);               // ドラッグ用画像作成
				switch (prspl) {                  // ドラッグするカードを消す
					case  1 :
						if (tenum > 0) {
							dragimgte(gdr);
						}
						break;
					case  2 :
						if (stnum > 0) {
							dragimgst(gdr);
						}
						break;
					case  3 :
						if (ba[0][chox] > 0) {
		  					dragimgba(gdr);
		   				}
						break;
				}
			}
			switch (prspl) {
				case 1 :
					if (tenum > 0) {
						dragamete(gbf);
					}
					break;
				case 2 :
					if (stnum > 0) {
						dragamest(gbf);
					}
					break;
				case 3 :
					if (ba[0][chox] > 0) {
						dragameba(gbf);
					}
					break;
			}
			repaint();
		}
	}

	/**
	 * Tells whether card bn may be laid on column top nn, 0 meaning an empty column. Each call in
	 * this file passes ud 0 (descending) and akfl true. Example: nn 27 (rank 1, suit 2) and bn 39
	 * (rank 13, suit 2): nc becomes 14, 13+1 == 14, same suit, so true under stfl 0.
	 */
	public boolean checkset(int nn, int bn, int ud, boolean akfl) { //列の先頭カード(nn)、置くカード(bn)、方向(ud)、AとKの連結(akfl)
		boolean flg = false, ofl = false;
		if (bn > 0) {							// 置くカードがある場合
			int nc = (nn - 1) % 13 + 1;
			int ns = (nn - 1) / 13;
			int bc = (bn - 1) % 13 + 1;
			int bs = (bn - 1) / 13;
			if (nn == 0) {
				switch (bafl){
					case  1 :
						if (bc == 13) {			// キングのみ入る
							flg = true;
						}
						break;
					case  2 :
						flg = true;				// 空列には何でも入る
						break;
					case  3 :
						if (difst == 1) {
							if (bc == 13) {		// キングのみ入る
								flg = true;
							}  
						} else if (bc == difst - 1) { // 開始カードの1つ前のみ入る
							flg = true;
						}
						break;
				}
			} else if (bc > 0) {	
				switch (ud) {					// AからKまでを生かす条件化を行い判定
					case 0 :
						if (akfl && nc == 1) {
							nc = 14;
						}
						if (bc + 1 == nc ) {	// 置くカードが1つ下のとき
							ofl = true;
						}
						break;
					case 1 :
						if (akfl && nc == 13) {
							nc = 0;
						}
						if (bc - 1 == nc) {		// 置くカードが1つ上のとき
							ofl = true;
						}
						break;
					case 2 :					// 上下どちらでも可
						if (akfl) {
							if ((bc == 1 && nc == 13) || (bc == 13 && nc == 1)) {
								ofl = true;
							}
						}
						if (!ofl && (bc - 1 == nc || bc + 1 == nc )) {
							ofl = true;
						}
						break;
				} 
				if (ofl) {
					switch (stfl) {
						case 0:
							if (bs == ns) {		// 同じスート
								flg = true;
							}
							break;
						case 1:
							// Compares suit indices by parity only; which suits share a parity
							// follows the sheet's row order.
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
				}
			}
		}			
		return flg;
	}
	
	/**
	 * Tells whether card num fits a goal and, when ff is true, moves it there and removes it from
	 * place pl (column xx for pl 3). Empty goals take only rank difst; otherwise the rank must be
	 * one above the goal's in the same suit, with a king read as 0 so rank 1 can follow it.
	 * Example: goal holds rank 13, suit 0; card 1 gives 0+1 == 1, so it fits.
	 */
	public boolean daiken(int num, int pl, int xx, boolean ff, int dp) {	//カード(num)、カード場所(pl)、カード場位置(xx)、移動実行(ff)、ゴール指定(dp)
		boolean sfl = false;
		if (num > 0) {							//1 カードがある場合
			int ncd = (num - 1) % 13 + 1;		//1-1 数字とスート
			int nst = (num - 1) / 13;
			int stn = 0;
			// dp 0 takes the first of the four goals that fits; dp above 0 tests only goal dp-1.
			if (dp <= 0) {
				for (int i = 0; i < 4; i++) {	//1-1-1 ゴール4列を調べる
					int bst = di[0][i];
					int bcd = di[1][i];
					stn = i;
					if (bcd == 0) {				//1-1-1-1 空のゴールには開始カードのみ
						if (ncd == difst) {
							sfl = true;
							break;
						}
					} else {
						if (bcd == 13) {
							bcd = 0;
						}
						if (bcd + 1 == ncd && bst == nst) {
							sfl = true;
							break;
						}
					}
				} 
			} else {							//1-1-2 指定されたゴール列のみ調べる
				dp--;
				stn = dp;
				int bst = di[0][dp];
				int bcd = di[1][dp];
				if (bcd == 0) {
					if (ncd == difst) {
						sfl = true;
					}
				} else {
					if (bcd == 13) {
						bcd = 0;
					}
					if (bcd + 1 == ncd && bst == nst) {
						sfl = true;
					}
				}
			}	
			if (sfl && ff) {					//1-2 置けるときはゴールへ移動
				di[0][stn] = nst;
				di[1][stn] = ncd;
				di[2][stn] = num;
				dinum++;
				switch (pl) {
					case  1 :					//カードの削除
						tenum--;
						te[tenum] = 0;
						break;
					case  2 :
						stnum--;
						st[stnum] = 0;
						break;
					// Case 3 removes the top of column xx, so callers must pass a column index
					// here.
					case  3 :
						int mai = ba[0][xx];
						ba[mai][xx] = 0;
						ba[0][xx]--;
						break;
				}
			}
		}
		return sfl;
	}
	
	/**
	 * Checks, in order, each stock card (all of them, not only the top), the waste top, each waste
	 * card when tefl is set, then each column top, against every column and the goals, stopping at
	 * the first move found. With hntfl it also records that card as the selection so playgame
	 * darkens it.
	 */
	public boolean cardcheck() {//置けるカードがあるか判定（hntfl時はそのカードを選択状態にする）
		boolean chkfl = false;
		if (tenum > 0) {
			scante: for (int i = 0; i < tenum; i++) {
				int bnum = te[i];
				int j = 0;
				for ( ; j < 12; j++) {
					int mai = ba[0][j];
					int nnum = ba[mai][j];
					if (checkset(nnum, bnum, 0, true) && mai < 15) {
						if (hntfl) {
							bfx = i;
							bfpl = 1;
							chofl = true;
						}
						chkfl = true;
						break scante;
					}
				}
				// j is 12 here after a full scan, but with pl 1 and ff false daiken ignores xx and
				// removes nothing.
				if (daiken(bnum, 1, j, false, 0)) {
					if (hntfl) {
						bfx = i;
						bfpl = 1;
						chofl = true;
					}
					chkfl = true;
					break;
				}
			}
		}
		if (!chkfl && stnum > 0) {
			int bnum = st[stnum - 1];
			int j = 0;
			for ( ; j < 12; j++) {
				int mai = ba[0][j];
				int nnum = ba[mai][j];
				if (checkset(nnum, bnum, 0, true) && mai < 15) {
					if (hntfl) {
						bfx = stnum - 1;
						bfpl = 2;
						chofl = true;
					}
					chkfl = true;
					break;
				}
			}
			if (daiken(bnum, 1, j, false, 0)){
				if (hntfl) {
					bfx = stnum - 1;
					bfpl = 2;
					chofl = true;
				}
				chkfl = true;
			}
		}
		if (!chkfl && tefl && stnum > 0) {
			scanst: for (int i = 0; i < stnum; i++) {
				int bnum = st[i];
				int j = 0;
				for ( ; j < 12; j++) {
					int mai = ba[0][j];
					int nnum = ba[mai][j];
					if (checkset(nnum, bnum, 0, true) && mai < 15) {
						if (hntfl) {
							bfx = i;
							bfpl = 2;
							chofl = true;
						}
						chkfl = true;
						break scanst;
					}
				}
				if (daiken(bnum, 1, j, false, 0)) {
					if (hntfl) {
						bfx = i;
						bfpl = 2;
						chofl = true;
					}
					chkfl = true;
					break;
				}
			}
		}
		if (!chkfl) {
			scanba: for (int i = 0; i < 12; i++) {
				int num = ba[0][i];
				int bnum = ba[num][i];
				for (int j = 0; j < 12; j++) {
					int mai = ba[0][j];
					int nnum = ba[mai][j];
					if (checkset(nnum, bnum, 0, true) && mai < 15) {
						if (hntfl) {
							bfx = i;
							bfpl = 3;
							chofl = true;
						}
						chkfl = true;
						break scanba;
					}
				}
				// An empty column reads bnum 0; num > 0 skips it before daiken.
				if (num > 0 && daiken(bnum, 3, i, false, 0)) {
					if (hntfl) {
						bfx = i;
						bfpl = 3;
						chofl = true;
					}
					chkfl = true;
					break;
				}
			}
		}
		// A finished game or msgfl off always counts as having a move, so restart stops redealing
		// and the no-move message stays hidden.
		if (!msgfl || dinum == 52) {
			chkfl = true;
		}
		return chkfl;
	}
	
	/**
	 * Walks up the containers to the first Frame; returns null when none is found.
	 */
	public Frame getFrame() {							//親フレームを取得（モーダルダイアログ用）
		Container parent = getParent();
		while(!(parent instanceof Frame) && parent != null) {
			parent = parent.getParent();
		}
		return (Frame)parent;
	} 
}
