/*
 * Runs a one-player card game applet: four fives and four sixes start eight foundation piles, the
 * four queens sit in the centre, and the other forty cards are shuffled into a hand that is dealt
 * one card at a time onto a waste pile. A background thread waits on a MediaTracker, cuts the card
 * and back sheets into tiles, deals, and draws the board. mtnum tracks the stage: 0 loading, 1
 * cutting, 2 ready with the win animation armed, 3 to 17 animating. Mouse handlers turn a press
 * and release into a click or a drag of the waste's top card, daiken tests or applies a placement,
 * and cardcheck decides whether any move is left. Every frame is drawn into gbf, which paint
 * copies into the framed image before putting that on screen.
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

public class rnddance extends Applet implements ActionListener, MouseListener, MouseMotionListener, Runnable {

	private static final long serialVersionUID = 1L;		// シリアルバージョンＩＤ.
	/**
	 * Slot k holds the tile of suit (k-1)/13 and rank (k-1)%13+1 as cut by cardini; slots 0 and 53
	 * are never filled, and a card value of 0 elsewhere means an empty slot.
	 */
	Image cardimg[] = new Image[54];	// １〜５２=トランプカード.
	static Image backimg[] = new Image[13];
					// 背景イメージ.
	Image cdimg, bkimg;		// カード,模様イメージ.
	Image dkimg;
	/**
	 * gfix draws on imgfix (whole applet with frame and title), gbf on imgbf (the green board
	 * placed at zx,zy), gdr on imgdr (the still board kept during a drag).
	 */
	Graphics gfix, gbf, gdr;	// 固定,ふぇーす,描面.
	Image imgfix, imgbf, imgdr;
	MediaTracker mt;		// メディアトラッカー.
	Thread th = null;		// スレッド管理.
	int mtnum;				// 切替え数値.
	int te[] = new int[40];	// 手札.
	/**
	 * Row 0 is the suit, row 1 the rank now on top, row 2 the card number drawn; one column per
	 * pile, seeded with the sixes.
	 */
	int diu[][] = new int[3][4];	// 上り台札.
	/**
	 * Same layout as diu, seeded with the fives.
	 */
	int dil[][] = new int[3][4];	// 下り台札.
	int ba[]= new int[4];	// 中央札.
	int st[] = new int[40];	// 置札.
	static int cdw, cdh;	// カードサイズ.
	static int backmax;		// 背景最大.
	static int backnum;		// 背景の種類.
	static boolean chngfl;	// 設定変更.
	static boolean tefl;	// 手札総入替.
	static boolean msgfl;	// 中断確認.
	int w; int h;			// カード間.
	/**
	 * Counts redeals of the waste back into the hand; without tefl it stops at 2.
	 */
	int teset;				// 手準置数.
	int tenum;				// 手札枚数.
	int stnum;				// 置き枚数.
	/**
	 * Cards on piles and in the centre; starts at 12 (fives, sixes, queens), and 52 means the game
	 * is won.
	 */
	int dinum;				// 台枚数.
	Button trybt, setbt;	// 選択ボタン.
	int diuz[][] = new int[2][4];	// 上り台札座標.
	int dilz[][] = new int[2][4];	// 下り台札座標.
	int baxy[][] = new int[2][4];	// 中央札座標.
	int tex, tey;			// 手札座標.
	int stx, sty;			// 置札座標.
	int msx, msy;			// 文字位置.
	/**
	 * 0 nothing, 1 ascending pile, 2 descending pile, 3 hand, 4 waste; chox holds the pile index.
	 */
	int prspl;				// 選択プレス.
	int chox;				// 内枠選択.
	boolean drgst;			// ドラッグ動作.
	int drx, dry;			// ドラッグ位置.
	int distx, disty;		// つかみ位置差分.
	int dr1stx, dr1sty;		// 初期位置.
	boolean dspfl;			// 表示/非表示.
	boolean finishfl;		// 中断,完了.
	/**
	 * Offset of the board inside the applet; mouse coordinates subtract zx and zy so they match
	 * the board image.
	 */
	final int zx = 8;
	final int zy = 38;
	int allx, ally;			// 表示サイズ.
	Font f1 = new Font("TimesRoman",Font.BOLD,30);	 // 完成文字.
	String kans = "CONGRATULATION!";
	/**
	 * Width of the full message in f1, used to centre both the full text and the animated prefix.
	 */
	int kanlen = getFontMetrics(f1).stringWidth(kans);

	// 初期設定.
	public void init(){
		setLayout(null);
		// Board size: 8 pixels each side, 38 at the top for buttons and title, 23 at the bottom
		// for the footer.
		allx = this.getSize().width -zx*2;
		ally = this.getSize().height -61; 
		setBackground(new Color(208,158,0));
		setForeground(Color.black);
		imgfix = createImage(getSize().width,getSize().height);
		gfix = imgfix.getGraphics();
		// The background is left green, so later getBackground fills paint the board green; the
		// tan frame comes only from dspset's explicit fill.
		setBackground(new Color(0,128,0));
		setForeground(Color.black);
		imgbf = createImage(allx,ally);
		gbf = imgbf.getGraphics();
		imgdr = createImage(allx,ally);
		gdr = imgdr.getGraphics();
		dspfl = true;
		mtnum = 0;
		msgfl = true;
		add(trybt = new Button("開　始"));
		trybt.setBounds(50,10,60,20);
		add(setbt = new Button("設　定"));
		setbt.setBounds(130,10,60,20);
		trybt.addActionListener(this);
		setbt.addActionListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		mt = new MediaTracker(this);
		// Both sheets go into tracker group 0, which run waits on before sizing cards.
		cdimg = getImage(getCodeBase(),"trump.gif");
		mt.addImage(cdimg,0);
		bkimg = getImage(getCodeBase(),"back.gif");
		mt.addImage(bkimg,0);
		backnum = 1;
		// The frame is drawn once here; later frames only redraw the board inside it.
		dspset(gfix);			// 全体表示.
	}

	// カード生成.
	public void cardini(){
		// A new tracker collects the cut tiles under group 1 so run can wait for them separately.
		mt = new MediaTracker(this);
		int i;
		for (i = 0; i < 4; i++){
			for(int j = 0; j < 13; j++){
				int k = i*13+j+1;
				// Column j is the rank and row i the suit; for example i=2, j=4 gives card 31, the
				// five of the third suit.
				cardimg[k] = createImage(new FilteredImageSource(cdimg.getSource(),new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
				mt.addImage(cardimg[k],1);
			}
		}
		// Backs are cut left to right, each one card wide, up to backmax tiles.
		for (i = 0; i < backmax; i++){
			backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(),new CropImageFilter(i*cdw,0,cdw,cdh)));
			mt.addImage(backimg[i],1);
		}
		// Six card columns with five gaps and 48 pixels of margin; for example allx 600, cdw 70,
		// ally 400, cdh 100 give w 26, h 72, tex 25 and y 6.
		w = (allx -cdw*6 -48)/5;	// 各間隔.		
		h = (ally -cdh -10)/4;
		tex = (allx -cdw*6 -5*w)/2;	// 左端座標.
		int y = (ally -h*4 -cdh)/2;
		int x = tex +cdw +w;
		// The ascending piles take columns 4, 5, 6, 5 on rows 0 to 3 and the descending piles
		// columns 4, 3, 2, 3 on rows 4 to 1, forming a ring of eight around the centre.
		diuz[0][0] = x +2*(cdw+w);	// 内大座標.
		diuz[1][0] = y;
		diuz[0][1] = x +3*(cdw+w);
		diuz[1][1] = y +h;
		diuz[0][2] = x +4*(cdw+w);
		diuz[1][2] = y +2*h;
		diuz[0][3] = x +3*(cdw+w);
		diuz[1][3] = y +3*h;
		dilz[0][0] = x +2*(cdw+w);	// 内小座標.
		dilz[1][0] = y +4*h;
		dilz[0][1] = x +cdw +w;
		dilz[1][1] = y +3*h;
		dilz[0][2] = x;
		dilz[1][2] = y +2*h;
		dilz[0][3] = x +cdw +w;
		dilz[1][3] = y +h;
		msx = x;					// 文字座標.
		msy = y;
		// The four queens form a 2 by 2 block around the middle of column 4, row 2, with a
		// one-pixel gap between them.
		x = x +2*(cdw+w) +cdw/2;	// 内枠座標.
		y = y +2*h +cdh/2;
		baxy[0][0] = x -1 -cdw;
		baxy[1][0] = y -1 -cdh;
		baxy[0][1] = x +1;
		baxy[1][1] = y -1 -cdh;
		baxy[0][2] = x +1;
		baxy[1][2] = y +1;
		baxy[0][3] = x -1 -cdw;
		baxy[1][3] = y +1;
		// Hand sits in the first column on row 1, waste in the first column on row 3.
		tey = diuz[1][1];		// 手座標.
		stx = tex;				// 置座標.
		sty = diuz[1][3];
		tefl = false;
		restart();				// スタート.
	}

	// リスタート.
	public void restart(){
		// Clears every pile and slot, then deals a new game; playgame must be called afterwards to
		// show it.
		for(int i = 0; i < 4; i++){
			for(int j = 0; j < 3; j++){
				diu[j][i] = 0;		// 上り台札.
				dil[j][i] = 0;		// 下り台札.
			}
		}
		for(int i = 0; i < 40; i++){
			te[i] = 0;		// 手札.
			st[i] = 0;		// 置札.
		}
		finishfl = true;
		// Setting mtnum to 2 re-arms the win animation, which playgame starts only while mtnum is
		// exactly 2.
		mtnum = 2;			// 一旦完成パスへ.
		// cardset leaves 40 cards in the hand and cardcheck returns true whenever the hand is not
		// empty, so the first deal ends the loop.
		do{
			cardset();		// カード操作.
		}while(cardcheck() != true);
	}

	// カード操作
	public void cardset(){
		// １２枚抜き取り、残りを分配.
		int[] rd = new int[52];
		// Sorts the 52 cards by rank: fives seed the descending piles, sixes the ascending piles,
		// queens the centre, and the other 40 go to rd in order.
		int n = 0, fivenum = 0, sixnum = 0, qnum = 0;
		for (int i = 0; i < 52; i++){
			if(i % 13 == 4){
				dil[2][fivenum] = i+1;				// ５の原札.
				dil[0][fivenum] = i /13;
				dil[1][fivenum] = i % 13 +1;
				fivenum++;
			}else if(i % 13 == 5){
				diu[2][sixnum] = i+1;				// ６の原札.
				diu[0][sixnum] = i /13;
				diu[1][sixnum] = i % 13 +1;
				sixnum++;
			}else if(i % 13 == 11){
				ba[qnum] = i +1;					// Ｑの原札.
				qnum++;
			}else{
				rd[n] = i +1;					// 残り４０枚.
				n++;
			}
		}
		// Each step swaps rd[i] with a random card from positions i to 39, a uniform shuffle; the
		// last card needs no swap.
		for(int i = 0; i < 39; i++){
			int num = (int)(Math.random() * (40 - i));
			int es = rd[num +i];
			rd[num +i] = rd[i];
			rd[i] = es;
		}
		// The hand's top card is te[tenum-1], so te[39] is dealt first.
		for (int i = 0; i < 40; i++) te[i] = rd[i];
		dinum = 12;			// 台枚数.
		tenum = 40;			// 手札枚数.
		stnum = 0;			// 置枚数.
		teset = 0;			// 手札周回数.
	}

	/**
	 * Places the board at (zx,zy) inside the framed image, then draws the whole framed image in
	 * one call.
	 */
	public void paint(Graphics g){
		gfix.drawImage(imgbf,zx,zy,this);
		g.drawImage(imgfix,0,0,this);
	}

	/**
	 * Skipping the default clear avoids flicker, since paint covers the whole area.
	 */
	public void update(Graphics g){
		paint(g);
	}

	// スレッド開始.
	public void start(){
		// A thread is started only while loading is unfinished; after that, threads are started by
		// playgame for the win animation.
		if (th == null && mtnum < 2){
			th = new Thread(this);
			th.start();
		}
		repaint();
	}

	// スレッド停止.
	public void stop(){
		// Only clears the reference; a running thread still completes its own loop.
		if (th != null && mtnum >= 2){
			th = null;
		}
	}

	// 終了処理.
	public void destroy() {
		gfix.dispose();
		gbf.dispose();
		gdr.dispose();
		removeMouseListener(this);
		removeMouseMotionListener(this);
	}

	// スレッドメイン.
    public void run(){
		// The loading path runs once with mtnum below 2; the animation path runs when playgame
		// starts a thread at mtnum 2.
		if (mtnum < 2){
			dspfl = true;
			// Redraws every 500 ms, and openwait shows the text on every other call so it blinks.
			while (!mt.checkID(0,true)){
				openwait(gbf);
				try {Thread.sleep(500);}
				catch(InterruptedException e){}
			}
			// The sheet is 13 cards wide and 4 high; the +1 lets a sheet one pixel short still
			// divide to the full card size.
			cdw = (cdimg.getWidth(this)+1) / 13;		// カードサイズ取得.
			cdh = (cdimg.getHeight(this)+1) / 4;
			backmax = (bkimg.getWidth(this)+1) / cdw;	// モヨウ最大.
			// backimg holds only 13 tiles.
			if(backmax > 13)backmax = 13;
			openwait(gbf);
			mtnum = 1;
			cardini();			// カード生成.
			while (!mt.checkID(1,true)){
				openwait(gbf);
				try {Thread.sleep(500);}
				catch(InterruptedException e){}
			}
			// cardini's restart has already set mtnum to 2, so this repeats it before drawing the
			// first board.
			mtnum = 2;			// 完了モードへ.
			stop();				// 一旦スレッド停止.
			playgame(gbf);		// 画面表示.
		}else
		if (mtnum == 2){
			// Each step raises mtnum from 3 to 17 and shows one more letter, 15 letters in about
			// 2.25 s; afterwards mtnum stays above 2, so playgame draws the full text instead.
			for(int i = 0; i < 15; i++){
				mtnum++;
				kansei(gbf);
				try {Thread.sleep(150);}
				catch(InterruptedException e){}
			}
			stop();				// スレッド停止.
		}
    }

	// 読込みウェイト.
    public void openwait(Graphics g){
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.setColor(new Color(255,255,0));
		// dspfl toggles on each call, so the message appears on alternate calls; "Setting" is
		// shown once mtnum leaves 0.
		if(dspfl == false){
			dspfl = true;
		}else{
			dspfl = false;
			if(mtnum == 0){
				g.drawString("Loading .....",(allx-130)/2,(ally-120)/2);
			}else{
				g.drawString("Setting .....",(allx-130)/2,(ally-120)/2);
			}
		}
		repaint();
	}

	// 完成文字表示.
    public void kansei(Graphics g){
		// Relies on playgame having already set f1 and black on gbf before it starts the thread.
		int x = tex +cdw + w;
		int y = (ally -h*4 -cdh)/2;
		// mtnum-2 letters are drawn from the same left edge the full string would use, across the
		// five columns right of the hand.
		g.drawString(kans.substring(0,mtnum-2),x+(cdw*5+w*4-kanlen)/2,y+(h*4+cdh)/2);
		repaint();
	}

	// 画面表示.
    public void dspset(Graphics g){
		// Draws the tan frame, title bar and footer on the framed image, plus a two-pixel bevel
		// around the board: dark green top and left, lighter green bottom and right.
		g.setColor(new Color(208,158,0));		// 画面取得.
		g.fillRect(0,0,getSize().width,getSize().height);
		g.setColor(Color.black);
		g.drawRect(5,5,getSize().width-11,getSize().height-26);
		g.drawLine(5,35,allx+10,35);
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.drawString("R  O  U  N  D   D  A  N  C  E",allx-485,30);
		g.setFont(new Font("TimesRoman",Font.PLAIN,12));
		g.drawString("R o u n d D a n c e  Ver1.1",15,ally+54);
		g.drawString("Copyright (c) 2007- Sora  All rights reserved",allx-235,ally+54);
		g.setColor(new Color(0,96,0));				// 形成.
		g.drawLine(zx-2,zy-2,allx+zx+1,zy-2);
		g.drawLine(zx-2,zy-1,allx+zx,zy-1);
		g.drawLine(zx-2,zy-0,zx-2,ally+zy+1);
		g.drawLine(zx-1,zy-0,zx-1,ally+zy);
		g.setColor(new Color(0,158,0));
		g.drawLine(allx+zx+1,zy-1,allx+zx+1,ally+zy+1);
		g.drawLine(allx+zx,zy-0,allx+zx,ally+zy+1);
		g.drawLine(zx-0,ally+zy,allx+zx-1,ally+zy);
		g.drawLine(zx-1,ally+zy+1,allx+zx-1,ally+zy+1);
	}

	// ゲーム表示.
    public void playgame(Graphics g){
		// Redraws the whole board into g: count, piles, centre, hand, waste, warning and win text,
		// then asks for a repaint.
		g.setColor(getBackground());			// 画面取得.
		g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		// Shows 52 minus dinum, the cards not yet on the piles or in the centre.
		g.drawString("残り枚数："+(52-dinum),msx,msy+30);
		g.setColor(new Color(0,158,0));
		int i;
		for(i = 0; i < 4; i++){					// 内枠大大表示.
			g.drawImage(cardimg[diu[2][i]],diuz[0][i],diuz[1][i],this);
		}
		for(i = 0; i < 4; i++){					// 内枠小小表示.
			g.drawImage(cardimg[dil[2][i]],dilz[0][i],dilz[1][i],this);
		}
		for(i = 0; i < 4; i++){					// 中央札表示.
			g.drawImage(cardimg[ba[i]],baxy[0][i],baxy[1][i],this);
		}
		// An empty hand shows an X when the game is won or both redeals are used, otherwise a
		// ring; with tefl a ring appears only when there is a waste to redeal.
		if(tenum == 0){							// 手札未存.
			g.drawRect(tex,tey,cdw-1,cdh-1);
			if(dinum == 52){					// 完成表示.
				batu(g);
			}else
			if(tefl == false){					// 通常.
				if(teset == 2){					// 手準２周目.
					batu(g);
				}else{
					maru(g);					// 手準１周目.
				}
			}else
			if(stnum > 0){						// 一括置枚余.
				maru(g);
			}
		}else{									// 手札有り.
			g.drawImage(backimg[backnum],tex,tey,this);
		}
		if(stnum == 0){							// 置札未存.
			g.drawRect(stx,sty,cdw-1,cdh-1);
		}else{									// 置札有り.
			g.drawImage(cardimg[st[stnum-1]],stx,sty,this);
		}
		// finishfl is the result of the last cardcheck; false means no move was found.
		if(finishfl != true){
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman",Font.BOLD,14));
			g.drawString("これ以上、置けません。",msx,msy+60);
		}
		if(dinum == 52){						// 完成終了.
			g.setColor(Color.black);
			g.setFont(f1);
			// The first draw after a win starts the animation thread; later draws at mtnum above 2
			// show the full text at once.
			if (mtnum == 2){
				th = new Thread(this);
				th.start();
			}else{	
				g.drawString(kans,(allx-kanlen)/2,ally/2);
			}
			finishfl = true;
		}
		repaint();
	}

	// ×表示.
	public void batu(Graphics g){
		g.setColor(Color.red);
		// An X made of seven parallel strokes, one pixel apart, inside a card-wide square centred
		// in the hand slot.
		int xx1 = tex +10;
		int yy1 = tey +10+cdh/2-cdw/2;
		int xx2 = tex +cdw -16;
		int yy2 = tey +cdh/2 +cdw/2 -10;
		g.drawLine(xx1,yy1,xx2,yy2);
		g.drawLine(xx1+1,yy1,xx2+1,yy2);
		g.drawLine(xx1+2,yy1,xx2+2,yy2);
		g.drawLine(xx1+3,yy1,xx2+3,yy2);
		g.drawLine(xx1+4,yy1,xx2+4,yy2);
		g.drawLine(xx1+5,yy1,xx2+5,yy2);
		g.drawLine(xx1+6,yy1,xx2+6,yy2);
		g.drawLine(xx1,yy2,xx2,yy1);
		g.drawLine(xx1+1,yy2,xx2+1,yy1);
		g.drawLine(xx1+2,yy2,xx2+2,yy1);
		g.drawLine(xx1+3,yy2,xx2+3,yy1);
		g.drawLine(xx1+4,yy2,xx2+4,yy1);
		g.drawLine(xx1+5,yy2,xx2+5,yy1);
		g.drawLine(xx1+6,yy2,xx2+6,yy1);
		g.setColor(new Color(0,158,0));
	}

	// ○表示.
	public void maru(Graphics g){
		// Yellow after one redeal, bright green otherwise, with a board-green disc inside to leave
		// a ring.
		if(teset == 1){							// 手準１周目.
			g.setColor(new Color(255,255,0));
		}else{									// 手準２周目.
			g.setColor(new Color(0,255,0));
		}
		g.fillOval(tex +10,tey +10+cdh/2-cdw/2,cdw -20,cdw-20);
		g.setColor(new Color(0,128,0));
		g.fillOval(tex+15,tey +15 +cdh/2-cdw/2,cdw-30,cdw-30);
	}

	// ドラッグ静画面.
	public void dragimgfx(Graphics g){
		// Background part of the drag image: board fill, count and warning, without cards.
		g.setColor(getBackground());			// 画面取得.
		g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		g.drawString("残り枚数："+(52-dinum),msx,msy+30);
		if(finishfl != true){
			g.setColor(Color.red);
			g.drawString("これ以上、置けません。",msx,msy+60);
		}
	}

	// ドラッグ静画面.
	public void dragimgst(Graphics g){
		// Same cards as playgame except the waste shows its second card, because the top card is
		// being dragged; there is no win X, since a drag cannot happen after a win.
		g.setColor(new Color(0,158,0));
		int i;
		for(i = 0; i < 4; i++){					// 内枠大大表示.
			g.drawImage(cardimg[diu[2][i]],diuz[0][i],diuz[1][i],this);
		}
		for(i = 0; i < 4; i++){					// 内枠小小表示.
			g.drawImage(cardimg[dil[2][i]],dilz[0][i],dilz[1][i],this);
		}
		for(i = 0; i < 4; i++){					// 中央札表示.
			g.drawImage(cardimg[ba[i]],baxy[0][i],baxy[1][i],this);
		}
		if(tenum == 0){							// 手札未存.
			g.drawRect(tex,tey,cdw-1,cdh-1);
			if(tefl == false){					// 通常.
				if(teset == 2){					// 手準２周目.
					batu(g);
				}else{
					maru(g);					// 手準１周目.
				}
			}else
			if(stnum > 0){						// 一括置枚余.
				maru(g);
			}
		}else{									// 手札有り.
			g.drawImage(backimg[backnum],tex,tey,this);
		}
		if(stnum < 2){							// 置札未存or１枚ドラッグ.
			g.drawRect(stx,sty,cdw-1,cdh-1);
		}else{									// 置札有り.
			g.drawImage(cardimg[st[stnum-2]],stx,sty,this);
		}
	}

	// ドラッグ動画面.
	public void dragamest(Graphics g){
		// Each drag event restores the still image, then draws the top waste card at the pointer.
		g.drawImage(imgdr,0,0,this);
		g.drawImage(cardimg[st[stnum-1]],drx,dry,this);
	}

	// ボタン押下時.
	public void actionPerformed(ActionEvent e){
		// Start redeals at once; Settings restarts only if chngfl is true when setVisible returns,
		// since it is cleared just before.
		if (e.getSource() == trybt){
			restart();
			playgame(gbf);
		}else
		if (e.getSource() == setbt){
			chngfl = false;
			SetRdc setei = new SetRdc(getFrame(),"設　　定　　変　　更",true);
			setei.setVisible(true);
			if (chngfl){
				chngfl = false;
				restart();
				playgame(gbf);
			}
		}
	}

	// マウスプレス.
	public void mousePressed(MouseEvent e){
		// Records what was pressed and where, for mouseReleased and mouseDragged to compare
		// against.
		int x = e.getX()-zx;
		int y = e.getY()-zy;
		drgst = true;
		int sitenx = 0;
		int siteny = 0;
		prspl = 0;			// 禁止モード.
		chox = 0;			// 内枠選択.
		dr1stx = x;
		dr1sty = y;
		int i;
		// Pile hit tests exclude the left and top edges and include the right and bottom, while
		// the hand and waste tests do the reverse.
		for(i = 0; i < 4; i++){					// 今は大大･･･内枠０.
			sitenx = diuz[0][i];
			siteny = diuz[1][i];
			if((x > sitenx)
			 &&(x <= sitenx +cdw)
			 &&(y > siteny)
			 &&(y <= siteny +cdh)){
				chox = i;
				prspl = 1;						// 内枠モード.
				break;
			}
		}
		if (prspl == 0){
			for(i = 0; i < 4; i++){				// 今は大小･･･内枠１.
				sitenx = dilz[0][i];
				siteny = dilz[1][i];
				if((x > sitenx)
				 &&(x <= sitenx +cdw)
				 &&(y > siteny)
				 &&(y <= siteny +cdh)){
					chox = i;
					prspl = 2;					// 内枠モード.
					break;
				}
			}
			if (prspl == 0){
				if((x >= tex)&&(x < tex +cdw)&&(y >= tey)&&(y < tey +cdh)){
					prspl = 3;					// 手札モード.
				}else
				if((x >= stx)&&(x < stx +cdw)&&(y >= sty)&&(y < sty +cdh)){
					// Offset of the pointer inside the waste card, kept so the card does not jump
					// when dragging starts.
					distx = x -stx;
					disty = y -sty;
					prspl = 4;					// 置札モード.
				}
			}
		}
	}

	// マウスリリース.
	public void mouseReleased(MouseEvent e){
		// Classifies the release point the same way as mousePressed, then acts as a click or as a
		// drop.
		int x = e.getX()-zx;
		int y = e.getY()-zy;
		int rlspl = 0;
		int sitenx = 0;
		int siteny = 0;
		int canx = 0;
		int i;
		for(i = 0; i < 4; i++){					// 今は大大･･･内枠０.
			sitenx = diuz[0][i];
			siteny = diuz[1][i];
			if((x > sitenx)
			 &&(x <= sitenx +cdw)
			 &&(y > siteny)
			 &&(y <= siteny +cdh)){
				canx = i;
				rlspl = 1;
				break;
			}
		}
		if (rlspl == 0){
			for(i = 0; i < 4; i++){				// 今は大小･･･内枠１.
				sitenx = dilz[0][i];
				siteny = dilz[1][i];
				if((x > sitenx)
				 &&(x <= sitenx +cdw)
				 &&(y > siteny)
				 &&(y <= siteny +cdh)){
					canx = i;
					rlspl = 2;
					break;
				}
			}
			if (rlspl == 0){
				if((x >= tex)&&(x < tex +cdw)&&(y >= tey)&&(y < tey +cdh)){
					rlspl = 3;
				}else
				if((x >= stx)&&(x < stx +cdw)&&(y >= sty)&&(y < sty +cdh)){
					rlspl = 4;
				}
			}
		}
		// A click needs under 7 pixels of movement on both axes and the same target; for hand and
		// waste, chox and canx both stay 0.
		sitenx = Math.abs(x-dr1stx);
		siteny = Math.abs(y-dr1sty);
		if((sitenx < 7) && (siteny < 7)
			&&(prspl > 0)
			&&(chox == canx)
			&&(prspl == rlspl)){
			switch(rlspl){
			case 3:						// 手札モード.
				// Deals the hand's top card to the waste.
				if(tenum > 0){
					tenum--;
					st[stnum] = te[tenum];
					te[tenum] = 0;
					stnum++;
				}else
				if(stnum > 0){
					if(tefl == true){
						for(i = 0; i < stnum; i++){
							// Reversing restores the deal order: waste A, B, C with C on top
							// becomes hand C, B, A, so A is dealt next.
							te[stnum-i-1] = st[i];
							st[i] = 0;
						}
						tenum = stnum;
						stnum = 0;
					}else
					if(teset < 2){
						teset++;
						for(i = 0; i < stnum; i++){
							te[stnum-i-1] = st[i];
							st[i] = 0;
						}
						tenum = stnum;
						stnum = 0;
					}
				}
				break;
			case 4:						// 置札モード.
				if(stnum > 0){
					// Clicking the waste places its top card on the first pile that accepts it,
					// ascending piles checked first; an empty waste deals from the hand instead.
					daiken(st[stnum-1],0,true,0);
				}else
				if(tenum > 0){
					tenum--;
					st[stnum] = te[tenum];
					te[tenum] = 0;
					stnum++;
				}
				break;
			default:
				break;
			}
		}else
		if((prspl == 4) && (stnum > 0)){
			if(rlspl == 1){			// 内枠大移動.
				daiken(st[stnum-1],1,true,canx+1);
			}else
			if(rlspl == 2){			// 内枠小移動.
				daiken(st[stnum-1],2,true,canx+1);
			}
		}
		// Re-evaluates whether moves remain after every release, then redraws.
		finishfl = cardcheck();
		playgame(gbf);
	}

	// マウスクリック.
	// マウスムーブ動作なし.
	// マウスエンター動作なし.
	// マウスイグジット動作なし.
	public void mouseMoved(MouseEvent e){}

	public void mouseClicked(MouseEvent e){}

	public void mouseEntered(MouseEvent e){}

	public void mouseExited(MouseEvent e){}

	// マウスドラッグ.
	public void mouseDragged(MouseEvent e){
		int x = e.getX()-zx;
		int y = e.getY()-zy;
		// Only a card dragged from a non-empty waste moves.
		if((prspl > 0) && (prspl == 4) && (stnum > 0)){
			drx = x -distx;
			dry = y -disty;
			// The still image is built once per drag, on the first move after the press.
			if(drgst){
				drgst = false;
				dragimgfx(gdr);
				dragimgst(gdr);
			}
			dragamest(gbf);
			repaint();
		}
	}

	// 合体判定.
	public boolean daiken(int num, int pl, boolean ff, int pp){
		// Returns whether card num can go on a pile; pl 0 or 1 checks ascending piles then
		// descending, pl 2 only descending, and pp 0 means any pile, otherwise pile pp-1. With ff
		// true it also takes the waste's top card, so callers pass st[stnum-1].
		boolean sfl = false;		// 成功判断.
		if(num > 0){
			// Rank 1 to 13 and suit 0 to 3; card 31 gives rank 5, suit 2.
			int ncd = (num-1) % 13 +1;	// Ａ-Ｋ変換.
			int nst = (num-1) / 13;
			if(pl < 2){							// 内大大計算.
				if(pp == 0){					// 内枠まま.
					for(int i = 0; i < 4; i++){
						int bcd = diu[1][i];
						int bst = diu[0][i];
						if(bcd == 1)bcd = 0;
						// An ascending pile with top rank r accepts rank r+1 of its suit, e.g. a
						// pile on 6 takes the 7 of that suit.
						if((bcd+1 == ncd) && (bst == nst)){
							sfl = true;
							if(ff == true){		// フラグあれば移動.
								dinum++;
								stnum--;
								st[stnum] = 0;
								diu[2][i] = num;
								diu[1][i]++;
							}
							break;
						}
					}
				}else{							// 内枠移動.
					int bcd = diu[1][pp-1];
					int bst = diu[0][pp-1];
					if(bcd == 1)bcd = 0;
					if((bcd+1 == ncd) && (bst == nst)){
						sfl = true;
						if(ff == true){			// フラグあれば移動.
							dinum++;
							stnum--;
							st[stnum] = 0;
							diu[2][pp-1] = num;
							diu[1][pp-1]++;
						}
					}
				}
			}
			if(sfl != true){
				if(pp == 0){					// 内枠まま.
					for(int i = 0; i < 4; i++){
						int bcd = dil[1][i];
						int bst = dil[0][i];
						// A descending pile takes the next lower rank of its suit; an Ace counts
						// as 14, so a King follows it.
						if(bcd == 1)bcd = 14;
						if((bcd == ncd+1) && (bst == nst)){
							sfl = true;
							if(ff == true){		// フラグあれば移動.
								dinum++;
								stnum--;
								st[stnum] = 0;
								dil[2][i] = num;
								dil[1][i] = ncd;
							}
							break;
						}
					}
				}else							// 内枠移動.
				if(pl == 2){
					int bcd = dil[1][pp-1];
					int bst = dil[0][pp-1];
					if(bcd == 1)bcd = 14;
					if((bcd == ncd+1) && (bst == nst)){
						sfl = true;
						if(ff == true){			// フラグあれば移動.
							dinum++;
							stnum--;
							st[stnum] = 0;
							dil[2][pp-1] = num;
							dil[1][pp-1] = ncd;
						}
					}
				}
			}
		}
		return sfl;				
	}

	// カード存在チェック.
	public boolean cardcheck(){
		// Returns true if the hand is not empty, the game is won, msgfl is false, or some hand
		// card, the waste top, or, when a redeal remains, any waste card fits a pile.
		boolean chkfl = false;
		if(tenum > 0)for(int i = 0; i < tenum; i++){			// 手札
			if(daiken(te[i],0,false,0) == true){
				chkfl = true;
				break;
			}
		}
		if(!chkfl)
		if(stnum > 0){											// 置札
			if(daiken(st[stnum-1],0,false,0) == true){
				chkfl = true;
			}
		}
		if(!chkfl)
		if(tefl == true){
			if(stnum > 0)for(int i = 0; i < stnum; i++){		// 総入替
				if(daiken(st[i],0,false,0) == true){
					chkfl = true;
					break;
				}
			}
		}else
		if(teset < 2){
			if(stnum > 0)for(int i = 0; i < stnum; i++){		// 手準２周目前
				if(daiken(st[i],0,false,0) == true){
					chkfl = true;
					break;
				}
			}
		}
		if(msgfl != true)chkfl = true;
		if(tenum > 0){	// 手札残りあり.
			chkfl = true;
		}
		if(dinum == 52){								// カード完成.
			chkfl = true;
		}
		return chkfl;
	}

	// 親ウィンドウ、フレームを取得.
	public Frame getFrame(){
		Container parent = getParent();
		while (!(parent instanceof Frame)){
			if (parent == null){
				return null;
			}
			parent = parent.getParent();
		}
		return (Frame)parent;
	}
}
