/*
 * Plays a patience card game as an applet. A background thread loads one sheet of card faces and
 * one of card backs and cuts them into per-card images, and a dimmed copy of each face is made as
 * well. It then deals a shuffled 52-card deck: one card to the first foundation pile, four to the
 * tableau columns, 13 to a hand and 34 to a stock. Each mouse press records the source pile and
 * where the card was grabbed. Drags paint over a snapshot of the board, and each release selects a
 * card, moves it or drops it, checked by checkset and daiken against the stfl, bafl and sqfl
 * settings. After every release cardcheck decides whether any move is left, and playgame redraws
 * the whole board offscreen; mtnum steps through loading, cutting, play and the win animation.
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

//=================================================================
//  rainbow  Ver 1.1
//  Solitaire Card Game
//
public class rainbow extends Applet implements ActionListener, MouseListener, MouseMotionListener, Runnable
{
	private static final long serialVersionUID = 1L;
//-----------------------------------------------------------------
//  定義宣言

	//  共通変数定義
	Image cardimg[] = new Image[54];	//  カードイメージ
	/**
	 * Dimmed faces share the index of cardimg and are drawn for the card or run that is currently
	 * selected; index 0 stays unused because card number 0 means "no card".
	 */
	Image darkimg[] = new Image[54];	//  暗くなったカードイメージ
	/**
	 * Only indexes 0..backmax-1 are filled by cardini, and backnum picks the one drawn for
	 * face-down cards.
	 */
	static Image backimg[] = new Image[13];
										//  カード裏面イメージ
	Image cdimg;						//	カード全部イメージ
	/**
	 * The back designs sit side by side in one row of this sheet, each cdw wide.
	 */
	Image bkimg;						//	カード裏面全部イメージ
	/**
	 * The whole face sheet passed through DarkFilter; darkimg entries are cut from it with the
	 * same crop rectangles as cardimg.
	 */
	Image dkimg;						//	カード全部暗くなったイメージ
	/**
	 * gfix draws into imgfix (whole applet: frame, title, buttons area), gbf into imgbf (the play
	 * area) and gdr into imgdr (the board minus the cards being dragged).
	 */
	Graphics gfix, gbf, gdr;			//	グラフィックスコンテクスト
	/**
	 * paint copies imgbf into imgfix at (zx, zy) and then imgfix to the screen, so every board
	 * change is drawn off screen first.
	 */
	Image imgfix, imgbf, imgdr;			//	イメージオブジェクト
	MediaTracker mt;					//	メディアトラッカーオブジェクト
	Thread th = null;					//	スレッドのインスタンス
	/**
	 * Phase counter read by start, stop, run, openwait and kansei: 0 loading, 1 cutting images, 2
	 * playing, 3..17 win message letters shown.
	 */
	int mtnum;
	/**
	 * Stock pile; te[tenum-1] is its top card and the next one dealt to the waste.
	 */
	int[] te = new int[40];				//	山札から残り内容を格納する配列
	/**
	 * One column per foundation pile, holding the suit (0..3), rank (1..13) and card number of its
	 * top card; rank 0 means the pile is empty.
	 */
	int[][] di = new int[3][4];			//  デッキの内容　0:スート　1:数字　2:カード番号
	/**
	 * For column j, ba[0][j] is its card count and rows 1..count hold card numbers from the
	 * deepest card to the exposed one; every move keeps the count below 31.
	 */
	int[][] ba = new int[31][4];		//  カード場を格納　0:カードの枚数　1〜30:カードイメージ
	/**
	 * Hand pile; only ho[honum-1] is shown face up and playable.
	 */
	int[] ho = new int[13];				//  手札の残り内容を格納する配列
	/**
	 * Waste pile; st[stnum-1] is the playable top card.
	 */
	int[] st = new int[40];				//	山札から出したカードを格納する配列
	static int cdw, cdh;				//	各カードの幅、高さ
	static int backmax;					//  裏面カードイメージ数
	static int backnum;					//  選択バックナンバー 0..12
	static boolean chngfl;				//  変更確認
	static boolean tefl;				//  山札操作フラグ
	static boolean msgfl;				//  メッセージフラグ
	static int stfl, bafl, sqfl;		//  選択設定
										//		stfl	ba場に置くカードの組合せ	0:同じスート	1:色が違っている	2:色が同じ	3:なんでもよい
										//		bafl	 1:キングからしかおけない	2:始めのカードからおける	3:デッキ開始カードの一つ下からのみ
										//		sqfl	ba場のカード移動　0:一番下のカードのみ	1:列全体のみ	2:途中からでもよい
	int w, h;							//	場札各カード間の表示幅、高さ
	int tenum;							//	残り山札枚数
	int stnum;							//	山札からの場札枚数
	int dinum;							//	デッキに移された枚数
	int honum;							//  手札残り枚数
	/**
	 * Rank of the first foundation card; daiken lets an empty foundation pile start only with this
	 * rank.
	 */
	int difst;							//  デッキ開始カード
	Button trybt, setbt;				//  [開始][設定]ボタン
	int tex, tey;						//	山札　左上カードイメージ表示位置
	int bax, bay;						//	場札　左上カードイメージ表示位置
	int dix, diy;						//	デッキ　左上カードイメージ表示位置
	int stx, sty;						//	山札から出したカード　左上カードイメージ表示位置
	int hox, hoy;						//  手札　左上カードイメージ表示位置
	int disth;							//  場札の並べ表示に使える高さ
	int dsh;							//  場札の各カード表示高さ
	/**
	 * Starts at 16 and is recomputed in cardini as the number of cards that fit at spacing h;
	 * longer columns are squeezed.
	 */
	int dspm = 16;						//  ba表示最大カード枚数+1
	int prspl;							//  選択場所（0：なし　1：山　2：山から出たカード　3:手札　4:場札 5:デッキ）
	int chox, choy;						//  選択の場所が4(場札)の時の列と行
										//	選択の場所が5(デッキ)の時の列
	boolean chofl;						//  カードを選択した後の状態
	/**
	 * Set on each press and cleared at the first drag event, so the background snapshot is built
	 * once per drag.
	 */
	boolean drgst;						//  ドラッグ準備の判断
	int drx, dry;						//	選択された場所にドラッグされたカード座標
	int bfx, bfy, bfpl;					//  選択中カードの場所 bfpl : 0-なし   2-st   3-ho   4-ba ;   bfx,bfy-場札の列と行
	boolean hntfl;						//  ヒント表示フラグ
	int hntcnt;							//  ヒント用クリック回数
	int dr1stx, dr1sty;					//  選択された場所にドラッグされた時の元の位置
	int distx, disty;					//  選択された場所にドラッグされたカード座標とその位置とのずれ値
	boolean dspfl;						//	読み込み中表示の点滅フラグ
	/**
	 * Holds the last cardcheck result; when false, playgame shows the "no more moves" message in
	 * red.
	 */
	boolean finishfl;
	/**
	 * Offset at which the play image is placed in the applet; mouse handlers subtract it to get
	 * play-area coordinates.
	 */
	final int zx = 8, zy = 38;			//	プレイ領域の表示位置
	int allx,ally;						//  プレイ領域サイズ
	Font f1 = new Font("TimesRoman", Font.BOLD, 30);	//	フォント設定
	String kans = "CONGRATULATION!";	//	終了のメッセージ
	/**
	 * Measured once at construction and used to center the win message, which is drawn in f1.
	 */
	int kanlen = this.getFontMetrics(f1).stringWidth(kans);
										//	メッセージ表示幅



//*****************************************************************
//	初期設定系
//*****************************************************************

	//-------------------
	//  アプレット開始処理
  public void init(){
	// Null layout, so the two buttons keep the bounds set below.
	setLayout(null);
	// The play area is the applet size less the frame, the title strip and the footer that dspset
	// draws.
	allx = getSize().width - 16;			//	プレイ領域横幅ドット数
	ally = getSize().height - 61;			//	プレイ領域縦幅ドット数
	setBackground(new Color(208, 158, 0));	//	アプレット表示背景色(Color('r, g, b)など)
	setForeground(Color.black);				//	アプレット表示文字色(Color('r, g, b)など)
	//  メモリ作成
	imgfix = createImage(getSize().width, getSize().height);
	gfix = imgfix.getGraphics();
	// This green replaces the earlier colour, and getBackground() returns it when openwait and
	// playgame clear the board.
	setBackground(new Color(0, 128, 0));	//	アプレット表示背景色(Color('r, g, b)など)
	setForeground(Color.black);				//	アプレット表示文字色(Color('r, g, b)など)
	imgbf = createImage(allx, ally); gbf = imgbf.getGraphics();
	imgdr = createImage(allx, ally); gdr = imgdr.getGraphics();
	// Defaults: any suits may stack (stfl 3), any card may go into an empty column (bafl 2), only
	// whole columns move (sqfl 1), the stock cannot be recycled (tefl true) and the stuck message
	// is enabled (msgfl true).
	dspfl = true;
	tefl = true;
	mtnum = 0;
	stfl = 3;
	bafl = 2;
	sqfl = 1;
	msgfl = true;
	//  ボタン設置
	add(trybt = new Button("開　始"));
	trybt.setBounds(50, 10, 60, 20);
	add(setbt = new Button("設　定"));
	setbt.setBounds(130, 10, 60, 20);
	trybt.addActionListener(this);
	setbt.addActionListener(this);
	addMouseListener(this);
	addMouseMotionListener(this);
	//  メディアトラッカーの用意
	mt = new MediaTracker(this);
	//  カード全部を取り込み〜トラッカーに追加
	cdimg = getImage(getCodeBase(), "trump.gif");		//	カード全部イメージ取り込み
	mt.addImage(cdimg, 0);									//	トラッカーに追加
	//  カード裏面全部を取り込み〜トラッカーに追加
	bkimg = getImage(getCodeBase(), "back.gif");		//	カード裏面全部イメージ取り込み
	mt.addImage(bkimg, 0);									//	トラッカーに追加
	// Back design used for face-down cards; it must stay below backmax.
	backnum = 1;
	//  画面表示
	dspset(gfix);
  }	//  init 終了

	//-----------------
	//  カードイメージを切り出して構造体に代入
	//  同時にトランプの裏と暗くなったトランプイメージを作成
  public void cardini(){
	// A fresh tracker, so that waiting on ID 1 in run covers only the images made here.
	mt = new MediaTracker(this);
	//  暗くするフィルタの定義
	ImageFilter filter=new DarkFilter();
	//  イメージソースの生成(imgはImageクラスのオブジェクト)
	ImageProducer producer=new FilteredImageSource(cdimg.getSource(),filter);
	//  カード全部の暗くなったイメージを取得
	dkimg = createImage(producer);
	mt.addImage(dkimg,1);				//	トラッカーに追加
	int i;
	// The face sheet has four rows (suits) of 13 cards (ranks). Card k = i*13+j+1 is cut at
	// (j*cdw, i*cdh); for example i=2, j=0 gives k=27, which decodes elsewhere as suit (27-1)/13=2
	// and rank (27-1)%13+1=1.
	for (i = 0; i < 4; ++i)
	{
	  for (int j = 0; j < 13; ++j)
	  {
		int k = i*13+j+1;
		cardimg[k] = createImage(new FilteredImageSource(cdimg.getSource(),
						new CropImageFilter( j*cdw,i*cdh, cdw,cdh)));
		darkimg[k] = createImage(new FilteredImageSource(dkimg.getSource(),
						new CropImageFilter( j*cdw,i*cdh, cdw,cdh)));
		mt.addImage(cardimg[k],1);	//  トランプイメージ取り込み〜トラッカーに追加
		mt.addImage(darkimg[k],1);	//  暗くなったトランプイメージ取り込み〜トラッカーに追加
	  }
	}
	//  カード裏面全部イメージを分割
	for (i = 0; i < backmax; ++i)
	{
		backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(),
							 	 new CropImageFilter( i*cdw, 0, cdw, cdh)));
		mt.addImage(backimg[i],1);

	}
	//  表示系設定
	w = (allx - cdw*6) / 11;		//	カード間の表示幅
	// The space under the two card rows, less a 10-pixel margin, is split over dspm-1 steps and
	// then clamped; for cdh=96 the limits are 15 and 20.
	h = (ally - cdh*2 - 10) / (dspm-1);	//	各カード表示高さ
	if (h < (int) (cdh/6.4))	h = (int) (cdh/6.4);
	else if (h > cdh/5+1)	h = cdh/5+1;
	// Recounts how many overlapped cards fit at the clamped spacing; columns longer than this are
	// squeezed when drawn.
	dspm = (ally - cdh*2 - 10) / h + 1;
	// Centers six cards and seven gaps. The stock is at top left with the waste below it, the hand
	// is two gaps to the right, and the four foundation piles are two gaps further right, with the
	// tableau columns beneath them.
	tex = (allx - cdw*6 - w * (6+1))/2;	//	左端座標
	tey = (ally - cdh*2 - h * (dspm-1) - 5)/2;			//	上端座標
	stx = tex;							//	山位置からの次の位置　X座標
	sty = tey+cdh + 5;						//	山位置からの次の位置　Y座標
	hox = tex + cdw + w*2;					//	手札位置
	hoy = tey;
	dix = hox + cdw + w*2;				//	デッキ位置
	diy = tey;
	bax = dix;						//	ba位置
	bay = sty;
	// Height available for the overlapped part of a column above its fully shown last card.
	disth = ally -bay -cdh;			//  ba場並べ高さ
	restart();
  }

//*****************************************************************
//****  ゲーム開始処理
//*****************************************************************

	//----------
	//  restart
	//
	public void restart()
	{
	int i, j;

	//  deck field clear
	for(i = 0;i<4;++i){
	  // Clears foundations and all 31 tableau rows so that no card numbers are left from the last
	  // game.
	  for(j=0;j<3;++j) di[j][i]=0;
	  for(j=0;j<31;++j) ba[j][i]=0;
	}
	//  tefud clear
	for(i=0;i<40;++i) st[i]=te[i]=0;
	//  tehud clear
	for(i=0;i<13;++i) ho[i]=0;
	//	現在選択されている手札・場札の状態（値はカード種類場所）
	prspl = 0;
	finishfl = true;
	chofl = false;	//  カードを選択した後の状態
	hntfl = false;
	hntcnt = 0;
	//  カードセット
	mtnum = 2;
	// cardcheck returns true whenever the stock is not empty, so with 34 stock cards after a deal
	// this loop ends after one pass.
	do	cardset();
	while (!cardcheck());

	}
	  //-------
	  //  cardseting
	  //
	public void cardset()
	{
	int num, es;
	int[] rd = new int[52];

	//  カードをシャッフル
	for(int i=0;i<52;++i) rd[i] = i+1;
	// Fisher–Yates shuffle: slot i is swapped with a random slot from i to 51, since num runs
	// 0..51-i.
	for(int i=0;i<51;++i)
	{
	  num = (int) (Math.random() * (52-i));
	  es = rd[num+i];rd[num+i]=rd[i];rd[i]=es;
	}
	//  最初の一枚をデッキにセット
	num = rd[0];
	// Card numbers 1..52 decode to suit (n-1)/13 in 0..3 and rank (n-1)%13+1 in 1..13.
	di[0][0] = (num-1)/13;
	di[1][0] = (num-1)%13+1;
	di[2][0] = num;
	difst = di[1][0];
	//  場札場は最初の４枚
	for(int j=0;j<4;++j)
	{
	  // rd[1..4] start the four tableau columns, rd[5..17] go to the hand and rd[18..51] to the
	  // stock.
	  ba[1][j]=rd[j+1];
	  ba[0][j]=1;
	}
	// 13枚の手札
	for(int i=0;i<13;++i)  ho[i]=rd[i+5];
	//  残りを山札にセット
	for(int i=0;i<34-1+1;++i)  te[i]=rd[i+18];		//	山札セット
	//  残り枚数
	dinum=1;
	tenum=34;
	honum=13;
	stnum=0;
	}

//*****************************************************************
//****  表示処理
//*****************************************************************

    //-----  表示
    //
  public void paint(Graphics g){
	//	ミッドウェィからフォアグランドへイメージコピー
	gfix.drawImage(imgbf,zx,zy,this);
	//  フリッカー防止*
	g.drawImage(imgfix,0,0,this);
  }
  /**
   * Skips the default background clear, which would otherwise flash during drags.
   */
  public void update(Graphics g)
  {
	//  カード操作時、前の画像を消去しない（フリッカーさせない）
	paint(g);
  }
	//----  スレッド開始
	//
	public void start()
	{
		// A thread is made only before play begins; once mtnum reaches 2, only playgame starts
		// one, for the win message.
		if(th == null && mtnum < 2){
			th = new Thread(this);			//	Threadのインスタンスを生成
			th.start();
		}
		repaint();
	}
	//-------  スレッド終了
	//
	public void stop()
	{
		// Only drops the reference; a running thread still completes its run body.
		if(th != null && mtnum >= 2){
			th = null;
		}
	}
	//-------  グラフィックスの開放と、リスナーの解除
	//
	public void destroy()
	{
		// Frees the three offscreen contexts made in init.
		gfix.dispose();
		gbf.dispose();
		gdr.dispose();
		removeMouseListener(this);
	    removeMouseMotionListener(this);
	}

//*****************************************************************
//****  実行処理
//*****************************************************************

//  mtnum = loading .. 0 , cardmake .. 1 , playing .. 2 , congratulation .. 3-17

  //-----  スレッド処理
  public void run()
  {
	  // One run body serves two jobs chosen by mtnum: loading and cutting images, or the win
	  // animation.
	  if(mtnum<2){	  	//  <------  immediate flow -----------

	dspfl = true;
	// checkID with true starts loading the sheets; the board blinks its loading text every 500 ms
	// until both are ready.
	while(!mt.checkID(0,true)) {	//	イメージが全部準備できるまで待つ(読み取り完)
		openwait(gbf);
		try {Thread.sleep(500);} catch (InterruptedException e) {}
	}
	//	カードイメージの横幅サイズを取得<カードはすべて同じ幅とする>
    cdw = (cdimg.getWidth(this)+1)/13;
	cdh = (cdimg.getHeight(this)+1)/4;

	//  裏面イメージ数
	backmax = (bkimg.getWidth(this)+1) / cdw;
	if (backmax > 13)
		backmax = 13;
	//	カードイメージの初期設定
	openwait(gbf);
	// Switches the blinking text from loading to setting.
	mtnum = 1;
	cardini();

	while(!mt.checkID(1,true)) {	//	イメージが全部準備できるまで待つ(読み取り完)
		openwait(gbf);
		try {Thread.sleep(500);} catch (InterruptedException e) {}
	}
	mtnum = 2;
	// stop() only clears th, so a win can create a fresh thread; start() makes none after this.
	stop();
	playgame(gbf);	  }
	  else
	  if(mtnum==2){		//  <-----  Congratulation!!!  -----------
	  for(int i=0;i<15;++i)
	  {
	    mtnum=mtnum+1;
	    kansei(gbf);
	    try {Thread.sleep(150);} catch (InterruptedException e) {}
	  }
	  // Clears th once the animation ends.
	  stop();
	  }
  }

//*****************************************************************
//******** 表示処理 ********
//*****************************************************************

	//-----------------
    //  データロード時の表示（点滅）
	//-----------------
    public void openwait(Graphics g)
    {
		//	背景表示
		g.setColor(getBackground());
		// The whole play area is cleared on every call, so the text alternates between drawn and
		// erased.
		g.fillRect(0, 0, allx, ally);
    	//	文字表示
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
    	g.setColor(new Color(255,255,0));
    	// dspfl flips on each call and the text is drawn only on the call that clears it, giving a
    	// blink period of two waits.
    	if(dspfl == false){
    		dspfl = true;
    	}
    	else{
    		dspfl = false;
    		if(mtnum == 0)	g.drawString("Loading .....", (allx-130) / 2, (ally-120) / 2);
    		else		    g.drawString("Setting .....", (allx-130) / 2, (ally-120) / 2);
    	}
       	repaint();
    }

	//  kansei
    public void kansei(Graphics g)
    {
    	// Draws the first mtnum-2 letters with the font and colour that playgame set before
    	// starting the thread; each call overdraws the shorter prefix at the same spot.
    	g.drawString(kans.substring(0,mtnum-2), (allx-kanlen) / 2, ally / 2);
       	repaint();
    }

	//  dspset
    public void dspset(Graphics g)
    {
		//	背景表示
		g.setColor(new Color(208, 158, 0));
		// Fills the whole applet, including the area behind the buttons, before drawing the outer
		// border.
		g.fillRect(0, 0, getSize().width,getSize().height);
		g.setColor(Color.black);
		//	中表示
		g.drawRect(5,5,getSize().width-11,getSize().height-26);
		// Rule under the button strip at y=35, just above the play area at zy=38.
		g.drawLine(5,35,allx+10,35);
    	//	文字表示
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.drawString("R   A   I   N   B   O   W", allx-485, 30);
		g.setFont(new Font("TimesRoman", Font.PLAIN, 12));
		g.drawString("R A I N B O W  Ver1.1", 15, ally+54);
		g.drawString("Copyright (c) 2007- Kaede  All rights reserved", allx-235, ally+54);

		//  表示枠
		g.setColor(new Color(0, 96, 0));
		g.drawLine(6,36,allx+9,36);
		g.drawLine(6,37,allx+8,37);
		g.drawLine(6,38,6, ally+39);
		g.drawLine(7,38,7, ally+38);

		g.setColor(new Color(0, 158, 0));
		g.drawLine(allx+9,37,allx+9,ally+39);
		g.drawLine(allx+8,38,allx+8,ally+39);
		g.drawLine(8,ally+38,allx+7,ally+38);
		g.drawLine(7,ally+39,allx+7,ally+39);
    }
	//-----------------
    //  開始状態カード表示
    //  gはミッドウェィイメージ
	//-----------------
    public void playgame(Graphics g)
    {
		int prx, pry;
		int mai;

		//  表示描画色
		g.setColor(getBackground());
		g.fillRect(0, 0, allx,ally);
		// 	残り枚数を表示
		g.setColor(Color.black);

		g.setFont(new Font("TimesRoman", Font.BOLD, 14));

		// Cards left to play is 52 minus the foundation count.
		g.drawString("残り枚数："+ (52-dinum), tex,sty + cdh +40);

		//  表示描画色
		g.setColor(new Color(0, 158, 0));
		//	山札表示
        if(tenum>0)  g.drawImage(backimg[backnum], tex,tey, this);
        else{
			g.drawRect(tex,tey,cdw,cdh);
			//  残り山の種類表示
			if(tefl != true && dinum != 52 ){
			  if(stnum>0) maru(g);
			  else batu(g);
			}
			else{
			  batu(g);
			}
		}
		//	山から出したカードの表示
		g.setColor(new Color(0, 158, 0));
		if(stnum > 0){
			// The waste top is dimmed while it is the selected card.
			if (chofl==true && bfpl==2)  g.drawImage(darkimg[st[stnum-1]], stx,sty, this);
			else g.drawImage(cardimg[st[stnum-1]], stx,sty, this);
		}
		else{
			g.drawRect(stx,sty,cdw,cdh);
		}
		//  手札描表示
		if (honum >0){
			// The hand is fanned down by h, and only its last card is face up.
			for (int i=0; i<honum; i++){
				pry = hoy + i*h;
				if (i == honum-1){
				  if (chofl==true && bfpl==3)  g.drawImage(darkimg[ho[honum-1]], hox,pry, this);
				  else                         g.drawImage(cardimg[ho[honum-1]], hox,pry, this);
				}
				else  g.drawImage(backimg[backnum], hox,pry, this);
			}
		}
		else{
			g.drawRect(hox,hoy,cdw,cdh);
		}
		int prx2;
		//	場表示
		for (int j=0; j<4; j++){					//  way counter
			prx = bax + j*(cdw + w);
			mai = ba[0][j];
			if (mai != 0){							//  一枚もなければ飛ばす
				dsh = h;
				// Squeezes long columns to fit disth; for example disth=300 and 21 cards give
				// 300/20+1=16.
				if (mai > dspm)							//  枚数が多い時は詰めて表示
					dsh =  disth/(mai-1) +1;			//  disth がmaxの時、カードの後ろ側表示を考慮して(+1)
        // In the selected column, rows from bfy to the end are dimmed to show the run that would
        // move.
        if(chofl==true && bfpl==4 && bfx==j)
	        for (int i=1; i<=mai; i++){
				// Row i is drawn (i-1)*dsh below bay, so row 1 starts at bay.
				pry = bay + i*dsh - dsh;
				if (i >= bfy)   g.drawImage(darkimg[ba[i][j]], prx,pry, this);
				else            g.drawImage(cardimg[ba[i][j]], prx,pry, this);
			}
        else for (int i=1; i<=mai; i++){
				pry = bay + i*dsh - dsh;
				g.drawImage(cardimg[ba[i][j]], prx,pry, this);
			}
			}
			else{										//  cards = 0;
				g.drawRect(prx,bay,cdw,cdh);			//  場表示
			}
		}
		//	のこりデッキ表示
		for (int i=0; i<4; i++){
			// Each foundation shows its top card, or an outline when empty.
			prx2 = dix + (cdw+w) * i;	        		// デッキ表示位置
			if(di[2][i] == 0)  g.drawRect(prx2,diy,cdw,cdh);
			else               g.drawImage(cardimg[di[2][i]], prx2,diy, this);
		}

		if(finishfl == false){
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman", Font.BOLD, 14));
			g.drawString("これ以上、", tex, sty + cdh + 70);
			g.drawString("置けません。", tex, sty + cdh + 90);
		}

		//	終了メッセージ表示
		if ( dinum == 52){
		    g.setColor(Color.black);
			g.setFont(f1);
			if(mtnum == 2) {
				th = new Thread(this);			//	Threadのインスタンスを生成
				th.start();						//	メッセージ表示用
			}
			else	g.drawString(kans, (allx-kanlen) / 2, ally / 2);
			finishfl = true;
		}
       	// Asks AWT to copy the new board to the screen through update and paint.
       	repaint();

    }

	//---------------
	//  × batu　○ maru
	//---------------
	public void batu(Graphics g)
	{
					//  ×
					g.setColor(Color.red);
					int xx1,yy1,xx2,yy2;
					// The cross lies inside the stock slot, and seven one-pixel shifts make each
					// stroke thick.
					xx1=tex+10;yy1= tey+10 + cdh/2 - cdw/2;
					xx2=tex+cdw-16;yy2= tey+cdh/2+cdw/2-10;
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
	}
	public void maru(Graphics g)
	{
				//  ○
				g.setColor(new Color(0, 255, 0));
				// A bright ring is made by a darker oval drawn five pixels inside a larger one.
				g.fillOval(tex+10,tey+10 + cdh/2 - cdw/2,cdw-20,cdw-20);
				g.setColor(new Color(0, 128, 0));
				g.fillOval(tex+15,tey+15 + cdh/2 - cdw/2,cdw-30,cdw-30);
	}

	//---------------
	//  マウスで選択された部分のカードをマウスに移動表示する
	//  すべて表示があるところだけを考慮している
	//
	//  ドラッグ中のカード以外をカードイメージで描いておく
	//---------------
	public void dragimgfx(Graphics g)
	{
		// Builds the part of the drag background common to all sources: stock marker, remaining
		// count and foundations; the per-source methods add the rest.
		int prx;

		//  表示描画色
		g.setColor(getBackground());
		g.fillRect(0, 0, allx,ally);
		// 	残り枚数を表示
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman", Font.BOLD, 14));
		g.drawString("残り枚数："+ (52-dinum), tex,sty + cdh +40);
		//  表示描画色
		g.setColor(new Color(0, 158, 0));
		//	山札表示
         if(tenum>0){
         	g.drawImage(backimg[backnum], tex,tey, this);
        }
        else{
        	g.drawRect(tex,tey,cdw,cdh);
        	if(tefl == true){
	           	batu(g);
    	    }
        	else{
            if(stnum>0)	maru(g);
           	else batu(g);
        }
       }
	//	残りデッキ表示
		for (int i=0; i<4; i++){
			prx = dix + (cdw+w) * i;	        		// デッキ表示位置
			if(di[2][i] == 0)  g.drawRect(prx,diy,cdw,cdh);
			else               g.drawImage(cardimg[di[2][i]], prx,diy, this);
		}
	// Calls cardcheck again to decide whether the stuck message goes under the dragged card.
	if(cardcheck() != true){
		g.setColor(Color.red);
		g.drawString("これ以上、", tex, sty + cdh + 70);
		g.drawString("置けません。", tex, sty + cdh + 90);
	}
}
	/**
	 * The waste shows the card under the dragged top card, or an outline if none remains.
	 */
	public void dragimgst(Graphics g)
	{
		int mai;
		int prx;
		//	山から出したカードの表示
		g.setColor(new Color(0, 158, 0));
		if (stnum > 1){	                	//  選択されたカードの下のカード表示
			g.drawImage(cardimg[st[stnum-2]], stx,sty, this);}
		else{
			g.drawRect(stx, sty, cdw, cdh);
		}
		//  手札描表示
		if (honum >0){
			for (int i=0; i<honum; i++){
			  int pry = hoy + i*h;
			  if (i == honum-1)  g.drawImage(cardimg[ho[honum-1]], hox,pry, this);
			  else               g.drawImage(backimg[backnum], hox,pry, this);
			}
		}
		else{
			g.drawRect(hox, hoy, cdw, cdh);
		}
		//	場表示
		for (int j=0; j<4; j++){					//  way counter
			prx = bax + j*(cdw + w);
			mai = ba[0][j];
			if (mai != 0){							//  一枚もなければ飛ばす
				dsh = h;
				if (mai > dspm)							//  枚数が多い時は詰めて表示
					dsh =  disth/(mai-1) +1;			//  disth がmaxの時、カードの後ろ側表示を考慮して(+1)
	        for (int i=1; i<=mai; i++){
				int pry = bay + i*dsh - dsh;
				g.drawImage(cardimg[ba[i][j]], prx,pry, this);
			}
	    }
			else{										//  枚数が0の時
				g.drawRect(prx,bay,cdw,cdh);			//  場表示
			}
		}
	}
	//-------
	//  selected place  to drag cards
	//
	public void dragimgho(Graphics g)
	{
		// The hand is drawn without its top card since that card is being dragged; a one-card hand
		// leaves just the outline.
		int mai;
		int prx,pry;

		//	山から出したカードの表示
		g.setColor(new Color(0, 158, 0));
		if (stnum > 0){
			g.drawImage(cardimg[st[stnum-1]], stx,sty, this);
		}
		else{
			g.drawRect(stx, sty, cdw, cdh);
		}
		//  手札表示
		if (honum >1){
			for (int i=0; i<honum-1; i++){
			  pry = hoy + i*h;
			  g.drawImage(backimg[backnum], hox,pry, this);
			}
		}
		else{
			g.drawRect(hox, hoy, cdw, cdh);
		}
		//	場表示
		for (int j=0; j<4; j++){					//  way counter
			prx = bax + j*(cdw + w);
			mai = ba[0][j];
			if (mai != 0){							//  一枚もなければ飛ばす
				dsh = h;
				if (mai > dspm)							//  枚数が多い時は詰めて表示
					dsh =  disth/(mai-1) +1;			//  disth がmaxの時、カードの後ろ側表示を考慮して(+1)
	        for (int i=1; i<=mai; i++){
				pry = bay + i*dsh - dsh;
				g.drawImage(cardimg[ba[i][j]], prx,pry, this);
			}
	    }
		else{										//  枚数が0の時
			g.drawRect(prx,bay,cdw,cdh);				//  場表示
			}
		}
	}
	//-------
	//  selected place  to drag cards
	//
	public void dragimgba(Graphics g)
	{
		// The source column is drawn only above row choy; dragging from row 1 leaves an
		// empty-column outline.
		int mai;
		int prx,pry;

		//	山から出したカードの表示
		g.setColor(new Color(0, 158, 0));
		if (stnum > 0){
			g.drawImage(cardimg[st[stnum-1]], stx,sty, this);
		}
		else{
			g.drawRect(stx, sty, cdw, cdh);
		}
		//  手札表示
		if (honum >0){
			for (int i=0; i<honum; i++){
			  pry = hoy + i*h;
			  if (i == honum-1)  g.drawImage(cardimg[ho[honum-1]], hox,pry, this);
			  else               g.drawImage(backimg[backnum], hox,pry, this);
			}
		}
		else{
			g.drawRect(hox, hoy, cdw, cdh);
		}
		//	場表示
		for (int j=0; j<4; j++){					//  way counter
			prx = bax + j*(cdw + w);
			mai = ba[0][j];
			if (mai == 0){	          			//  枚数が0の時
				g.drawRect(prx,bay,cdw,cdh);   	//  場表示
			}
			else{
				dsh = h;
				if (mai > dspm)							//  枚数が多い時は詰めて表示
					dsh =  disth/(mai-1) +1;			//  disth がmaxの時、カードの後ろ側表示を考慮して(+1)
				if(chox != j){	        			//  not selected place

			        for (int i=1; i<=mai; i++){
						pry = bay + i*dsh - dsh;
						g.drawImage(cardimg[ba[i][j]], prx,pry, this);
					}
				}
				else{	                  		//  selected place: draw only cards above the selection

					if(choy == 1) g.drawRect(prx,bay,cdw,cdh);   	//  場表示

					else{

						for (int i=1; i<choy; i++){
							pry = bay + i*dsh - dsh;
							g.drawImage(cardimg[ba[i][j]], prx,pry, this);
						}
					}
				}
			}
		}
	}
	//------
	//  stからドラッグ中の表示
	//
	public void dragamest(Graphics g)
	{
		// Copying the snapshot first erases the card at its previous drag position.
		g.drawImage(imgdr, 0,0, this);
		g.drawImage(cardimg[st[stnum-1]], drx,dry, this);
	}
	//-----
	//  手札からドラッグ中の表示
	//
	public void dragameho(Graphics g)
	{
		g.drawImage(imgdr, 0,0, this);
		g.drawImage(cardimg[ho[honum-1]], drx,dry, this);
	}
	//-------------
	//  baからドラッグ中の表示
	//
	public void dragameba(Graphics g)
	{
		int mai;

		// The dragged run uses the same spacing as its column, so it keeps its shape under the
		// cursor.
		g.drawImage(imgdr, 0,0, this);
		mai = ba[0][chox];
		dsh = h;
		if (mai > dspm)							//  枚数が多い時は詰めて表示
			dsh =  disth/(mai-1) +1;			//  disth がmaxの時、カードの後ろ側表示を考慮して(+1)
		for (int i=choy; i<=mai; i++)					//  >copy selected im
			g.drawImage(cardimg[ba[i][chox]], drx,dry+(i-choy)*dsh, this);
	}


//*****************************************************************
//******** マウスからの入力 ********
//*****************************************************************
		//----------------
		//  actionPerformed...<マウス>ボタン処理
		//----------------
	public void actionPerformed(ActionEvent e)
	{
		// A new deal and a redraw; any selection is cleared by restart.
		if(e.getSource() == trybt){
			restart();		//	再処理
			playgame(gbf);
		}
		else if(e.getSource() == setbt)
		{
			// Cleared before the dialog and read after setVisible returns; a new game is dealt
			// only if it has become true.
			chngfl = false;
			SetRbw setei = new SetRbw(getFrame(),"設　　定　　変　　更", true);
			setei.setVisible(true);
			if(chngfl == true)
			{
				chngfl = false;
				restart();		//	再処理
				playgame(gbf);
			}
		}
	}

	public void mousePressed(MouseEvent e)
	{
		//	押下された位置について初期定義
		int mai,x,y,sitenx,siteny,taka;

		// The offsets zx and zy are the point where the play image is drawn. Mouse
		// coordinates are turned into play-area coordinates.
		x = e.getX()-zx; y = e.getY()-zy;
		mai = ho[0]-1;
		// Marks the start of a new drag so the next drag event rebuilds the background snapshot.
		drgst = true;
		sitenx = 0;siteny = 0;
		// Resets the source; a press on nothing leaves prspl 0, which disables dragging and click
		// handling.
		prspl = 0;
		chox=0;choy=0;
		//	ドラッグの準備
		dr1stx = x;dr1sty = y;
		//	場札領域内のクリックかどうかの判断
        //  選択場所が山札
		if (x >= tex && x < tex+cdw && y>=tey && y<tey+cdh){
			distx = x - tex;disty = y - tey;
			prspl=1;
		}
		//  選択場所がstの場合
		else if (x >=stx && x< stx +cdw && y>=sty && y<sty+cdh &&  stnum>0 ){
			distx = x - stx;disty = y - sty;
			prspl=2;
		}
		//  選択場所がhoの場合
		else if (x >=hox && x< hox +cdw
			&& y>= hoy+h*honum-h && y<hoy+h*honum-h+cdh &&  honum>0){
			distx = x - hox;disty = y -(hoy+h*honum-h);
			prspl=3;
		}
		//  選択場所がdaの場合
		else if (x >=dix && x <dix+cdw*4+w*3  && y>=diy && y<diy+cdh){
			for (int i=0; i<4; i++)	{
			  sitenx = dix + i*(cdw + w);
			  if (x >= sitenx && x< sitenx +cdw){	//  選択場所において
					prspl=5;							//  put to da card stack
					chox=i;
					break;
			  }
			}
		}
		//  選択位置がbaの場合
		else	for (int i=0; i<4; i++)	{
			sitenx = bax + i*(cdw + w);
			if (x >= sitenx && x< sitenx +cdw){	//  選択場所において縦方向枚数を調べる
			  mai = ba[0][i];
			  if (mai>0){		                //  一枚もなければ飛ばす
					dsh = h;
					if (mai > dspm)							//  枚数が多い時は詰めて表示
						dsh =  disth/(mai-1) +1;			//  disth がmaxの時、カードの後ろ側表示を考慮して(+1)
					// Each overlapped card is hit over its dsh-high strip and the last card over
					// its full height; for bay=150, dsh=18 and three cards, rows start at 150, 168
					// and 186.
					for (int j=1; j<=mai; j++){
						siteny = bay + j*dsh - dsh;
						taka = dsh;
						if (j == mai)
							taka = cdh;
						if (y >= siteny && y< siteny +taka){	//  選択位置の検索　カード上端が定位値のとき
							distx = x - sitenx;disty = y - siteny;	//  選択位置において
							chox = i;choy = j;	//  place keep
							prspl=4;					//  ba place est
							break;
						}
					}
			  }
			  else{		                    //  選択場所に枚数０があった時
					// Over an empty column, a press on its outline sets the column with choy left
					// at 0.
					if (y >= bay && y< bay +cdh){	//  マウス位置を調べる
							chox = i;	//  place keep
							prspl=4;					//  ba place est
							break;
					}
			  }
			}
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		//	押上された位置について評価
		int rlspl, mai,x,y,sitenx,siteny,taka,canx,cany;
		int bfnum,nxnum;

		x = e.getX()-zx; y = e.getY()-zy;
		// Repeats the press hit tests to give the release place rlspl and its column and row canx,
		// cany.
		rlspl=0;sitenx = 0;siteny = 0;canx = 0;cany = 0;mai = ho[0]-1;
        //  選択場所が山札
		if (x >= tex && x < tex+cdw && y>=tey && y<tey+cdh)
			rlspl=1;
		//  選択場所がstの場合
		else if (x >=stx && x< stx +cdw && y>=sty && y<sty+cdh &&  stnum>0 )
			rlspl=2;
		//  選択場所がhoの場合
		else if (x >=hox && x< hox +cdw
			&& y>= hoy+h*honum-h && y<hoy+h*honum-h+cdh &&  honum>0)
			rlspl=3;
		//  選択場所がdaの場合
		else if (x >=dix && x <dix+cdw*4+w*3  && y>=diy && y<diy+cdh){
			for (int i=0; i<4; i++)	{
			  sitenx = dix + i*(cdw + w);
			  if (x >= sitenx && x< sitenx +cdw){					//  選択場所において
					rlspl=5;
					canx=i;
					break;
			  }
			}
		}
		//  選択位置がba
		else	for (int i=0; i<4; i++)	{
			sitenx = bax + i*(cdw + w);
			if (x >= sitenx && x< sitenx +cdw){						//  選択場所において縦方向枚数を調べる
			  mai = ba[0][i];
			  if (mai>0){			                    		//  一枚もなければ飛ばす
					dsh = h;
					if (mai > dspm)							//  枚数が多い時は詰めて表示
						dsh =  disth/(mai-1) +1;			//  disth がmaxの時、カードの後ろ側表示を考慮して(+1)
					for (int j=1; j<=mai; j++){
						siteny = bay + j*dsh - dsh;
						taka = dsh;
						if (j == mai)
							taka = cdh;
						if (y >= siteny && y< siteny +taka){			//  選択場所においてmai番目と同じカード場所か調べる
							canx = i;cany = j;
							rlspl=4;
							break;
						}
					}
			  }else{		                                			//  垂直方向の枚数が０があった時
					if (y >= bay && y< bay +cdh){					//  マウスクリック位置を調べる
							canx = i;
							rlspl=4;
							break;
					}
			  }
			}
		}
		//  どこ場から来てどこ場に行くかの処理
		//  releace place and clicking place is same  /  click to cards
		sitenx = Math.abs(x-dr1stx);siteny = Math.abs(y-dr1sty);
		if ( sitenx < 7 && siteny < 7 && prspl!=0
			&& chox == canx && choy == cany){
		 // First click: the card is sent to the foundation if it fits, otherwise it is selected
		 // for a second click.
		 if (chofl != true){
		 	bfpl=0;
		 	switch(rlspl)
		 	{
				case 1:
					// Stock click deals one card to the waste; when the stock is empty and
					// recycling is allowed, the waste is reversed back so that st[0] becomes the
					// top again.
					if (tenum>0){							//  >put te to st
						tenum--;
						st[stnum] = te[tenum];
						te[tenum] = 0;
						stnum++;
					}
					else if (tefl != true && stnum>0){		//  >st to te
						for(int i=0;i<stnum;i++){
							te[stnum-1-i]=st[i];
						}
						tenum=stnum;
						stnum=0;
					}
					break;
				case 2:
				  // daiken with ff true moves the card at once when a foundation accepts it; only
				  // cards that cannot go there are selected.
				  if(stnum>0 && daiken(st[stnum-1],2,1,true,0) != true){
					chofl=true;
					bfpl=2;
				  }
				  break;
				case 3:
				  if(honum>0  && daiken(ho[honum-1],3,1,true,0) != true  ){
					chofl=true;
					bfpl=3;
				  }
				  break;
				case 4:
					mai=ba[0][canx];
					// Clicking the last card tries the foundation and then selects it, except for
					// sqfl 1 with more than one card. A higher row selects only with sqfl 1 on row
					// 1 (the whole column) or with sqfl 2.
					if (mai > 0){						//  b:1  c:1
						if (mai == cany){
							if(daiken(ba[mai][canx],4,canx,true,0) != true){
								if(mai==1){
									chofl=true;					//  c:2
									bfx=canx;bfy=cany;bfpl=4;
								}
								else{
									if(sqfl !=1){
										chofl=true;
										bfx=canx;bfy=cany;bfpl=4;
									}
								}
							}
						}
						else if (sqfl == 1){
							if(cany ==1){
							  chofl=true;
							  bfx=canx;bfy=1;bfpl=4;
							}
						}
						else{
							if(sqfl ==2){
								chofl=true;
								bfx=canx;bfy=cany;bfpl=4;
							}
						}
					}
					break;
				}	// switch
		  }	// if
		  //  既にカードを選んでいる時の処理
		  else{
		  	// Second click: the selection is always dropped, whether or not the move succeeds.
		  	chofl= false;
		  switch(rlspl)	{
			// canx+1 makes daiken test only the clicked foundation pile; a tableau card qualifies
			// only if it is the last in its column.
			case 5:	//  put to daken/////////////////
				  switch (bfpl){
					case 2:
						if(stnum>0)	daiken(st[stnum-1],2,1,true,canx+1);
						break;
					case 3:
						if(honum>0)	daiken(ho[honum-1],3,1,true,canx+1);
						break;
					case 4:
						mai=ba[0][bfx];
						if(bfy == mai)
							daiken(ba[mai][bfx],4,bfx,true,canx+1);
						break;
				  }
				  break;
			case 4:	//  put to ba////////////////////
				mai=ba[0][canx];
				// An empty target column is checked with checkset(0, …), which applies the bafl
				// rule.
				if (mai==0){	//  b:0
					bfnum=(bfpl==2)?st[stnum-1]:(bfpl==3)?ho[honum-1]:ba[bfy][bfx];
					if(checkset(0,bfnum,0,true) != true) break;
					switch (bfpl){
						case 2:
							stnum--;
							ba[0][canx]=1;
							ba[1][canx]=st[stnum];
							st[stnum]=0;
							break;
						case 3:
							honum--;
							ba[0][canx]=1;
							ba[1][canx]=ho[honum];
							ho[honum]=0;
							break;
						case 4:
							int num=ba[0][bfx];
							// Moves rows bfy..num to rows 1.. of the target, updating both counts
							// per card; num=5 and bfy=3 move three cards.
							for(int i=1;i<=num-bfy+1;++i){
								ba[i][canx]=ba[bfy+i-1][bfx];
								ba[bfy+i-1][bfx]=0;
								ba[0][canx]=ba[0][canx]+1;
								ba[0][bfx]=ba[0][bfx]-1;
							}
						break;
					}
					break;
				 }
				// nxnum is the target's last card. checkset with ud 0 needs the moved card one
				// rank below it (a king may go on an ace), and mai<30 keeps the new row within the
				// array.
				nxnum=ba[mai][canx];
				switch(bfpl){
					case 2:							//  st
						bfnum=st[stnum-1];
						if(checkset(nxnum,bfnum,0,true) && mai<30){
								stnum--;
								ba[0][canx]=ba[0][canx]+1;
								ba[mai+1][canx]=st[stnum];
								st[stnum]=0;
						}
						break;
					case 3:							//  ho
						bfnum=ho[honum-1];
						if(checkset(nxnum,bfnum,0,true) && mai<30){
								honum--;
								ba[0][canx]=ba[0][canx]+1;
								ba[mai+1][canx]=ho[honum];
								ho[honum]=0;
						}
						break;
					case 4:								//  ba
						int num=ba[0][bfx];
						boolean	okfl=false;
						// The sqfl rule is checked again at drop time: 0 last card only, 1 whole
						// column only, 2 any row.
						switch(sqfl){
							case 0:
								if (num == bfy) okfl=true;
								break;
							case 1:
								if (bfy == 1) okfl=true;
								break;
							case 2:
								okfl=true;
								break;
						}
						if(okfl != true) break;
						bfnum=ba[bfy][bfx];
						// The target ends with mai+num-bfy+1 cards, so this keeps it at 30 or
						// fewer.
						if(checkset(nxnum,bfnum,0,true) && mai+num-bfy<30){
								for(int i=1;i<=num-bfy+1;++i){
									ba[mai+i][canx]=ba[bfy+i-1][bfx];
									ba[bfy+i-1][bfx]=0;
									ba[0][canx]=ba[0][canx]+1;
									ba[0][bfx]=ba[0][bfx]-1;
								}
								// A column emptied by the move is refilled from the hand, else the
								// waste, else the stock.
								if (bfy==1){	// from those ba place
									if(honum>0){	//  ho
										honum--;
										ba[0][bfx]=1;
										ba[1][bfx]=ho[honum];
									}
									else if(stnum>0){	//  st
										stnum--;
										ba[0][bfx]=1;
										ba[1][bfx]=st[stnum];
									}
									else if(tenum>0){	//  te
										tenum--;
										ba[0][bfx]=1;
										ba[1][bfx]=te[tenum];
									}
								}

						}
						break;
					}
					break;
		  }
		 }	// else
		}    // if
		else{	//  realse place and clicking place is difrent
			// Drag path. bfnum stays 0 for drags from the stock or a foundation, so those drops do
			// nothing.
			bfnum=0;
			switch(prspl)	{
				case 2:	if(stnum>0)bfnum=st[stnum-1];	break;
				case 3:	if(honum>0)bfnum=ho[honum-1];	break;
				case 4:	mai=ba[0][chox];if(mai>0)bfnum=ba[choy][chox];	break;
			}
			if(bfnum>0){
				switch(rlspl)	{
				case 4:			//  put to ba/////////////////
					mai=ba[0][canx];
					// A drop on an empty column mirrors the click path; here the emptied source
					// column is not refilled.
					if (mai==0){
						if(checkset(0,bfnum,0,true) != true) break;
						switch (prspl){
							case 2:	//  st
								stnum--;
								ba[0][canx]=1;
								ba[1][canx]=st[stnum];
								st[stnum]=0;
								break;
							case 3:	//  ho
								honum--;
								ba[0][canx]=1;
								ba[1][canx]=ho[honum];
								ho[honum]=0;
								break;
							case 4:	//  ba
								boolean	okfl=false;
								int num=ba[0][chox];
								switch(sqfl){
								case 0:
									if (num == choy) okfl=true;
									break;
								case 1:
									if (choy == 1) okfl=true;
									break;
								case 2:
									okfl=true;
									break;
								}
								if(okfl != true) break;
								for(int i=1;i<=num-choy+1;++i){
									ba[i][canx]=ba[choy+i-1][chox];
									ba[choy+i-1][chox]=0;
									ba[0][canx]=ba[0][canx]+1;
									ba[0][chox]=ba[0][chox]-1;
								}
								break;
						}
						break;
					}



				// Same placement and capacity checks as the click path, using the press position
				// chox, choy as the source.
				nxnum=ba[mai][canx];
				switch(prspl)	{
					case 2:							//  st
						if(checkset(nxnum,bfnum,0,true) && mai<30){
								stnum--;
								ba[0][canx]=ba[0][canx]+1;
								ba[mai+1][canx]=st[stnum];
								st[stnum]=0;
						}
						break;
					case 3:							//  ho
						if(checkset(nxnum,bfnum,0,true) && mai<30){
								honum--;
								ba[0][canx]=ba[0][canx]+1;
								ba[mai+1][canx]=ho[honum];
								ho[honum]=0;
						}
						break;
					case 4:							//  ba
						boolean	okfl=false;
						int num=ba[0][chox];
						switch(sqfl){
							case 0:
								if (num == choy) okfl=true;
								break;
							case 1:
								if (choy == 1) okfl=true;
								break;
							case 2:
								okfl=true;
								break;
						}
						if(okfl != true) break;

						if(checkset(nxnum,bfnum,0,true) && mai+num-choy<30){
								for(int i=1;i<=num-choy+1;++i){
									ba[mai+i][canx]=ba[choy+i-1][chox];
									ba[choy+i-1][chox]=0;
									ba[0][canx]=ba[0][canx]+1;
									ba[0][chox]=ba[0][chox]-1;
								}
								if (choy==1){	// from those ba place
									if(honum>0){	//  ho
										honum--;
										ba[0][chox]=1;
										ba[1][chox]=ho[honum];
									}
									else if(stnum>0){	//  st
										stnum--;
										ba[0][chox]=1;
										ba[1][chox]=st[stnum];
									}
									else if(tenum>0){	//  te
										tenum--;
										ba[0][chox]=1;
										ba[1][chox]=te[tenum];
									}
								}
						}
						break;
					}
					break;
		  case 5:	//  put to daken////////////////////

				  // A dropped card goes only to the pile under the cursor; a tableau card must be
				  // the last in its column.
				  switch (prspl){
					case 2:
						if(stnum>0)	daiken(st[stnum-1],2,1,true,canx+1);
						break;
					case 3:
						if(honum>0)	daiken(ho[honum-1],3,1,true,canx+1);
						break;
					case 4:
						mai=ba[0][chox];
						if(choy == mai)
							daiken(ba[mai][chox],4,chox,true,canx+1);
						break;
				  }
				  break;
			}
		  }
		}
	// After every release the move check is redone and the board redrawn, whether or not anything
	// moved.
	finishfl=cardcheck();
	playgame(gbf);
	}

//----------------------右上の右クリック2回でヒントの表示--------------------

	public void mouseClicked(MouseEvent e){
	       // Raw coordinates are used here, so the hotspot is the strip right of the play area
	       // within 10 pixels of the top edge.
	       int x = e.getX(); //クリックされたときの X、Y 座標を取得
	       int y = e.getY();
	       int p = e.getButton(); //押されたボタンの種類
	//ヒントを付ける位置
	       if(x>allx+10 && y<10 && p == 3){
	              hntcnt = hntcnt + 1;
	              // A second right click there shows a hint. hntfl makes cardcheck store the first
	              // movable card it finds as the selection, which playgame then draws dimmed.
	              if(hntcnt == 2){
                        chofl=false;
                        bfx=0;bfy=0;bfpl=0;
	                      hntcnt = 0;
	                      hntfl = true;
	                      cardcheck();
	                      playgame(gbf);

	              }
	    }
	}
	//-----------------MOVEDではヒント解除------------------------------------------

	public void mouseMoved(MouseEvent e) {
        // Any mouse movement resets the count, so both right clicks must come without moving; it
        // also stops later cardcheck calls from setting a selection.
        hntcnt = 0; hntfl = false;
	}

//-----------------------------------------------------------------

	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}

//-----------------------------------------------------------------

	public void mouseDragged(MouseEvent e)
	{
		int  x,y;
		x = e.getX()-zx; y = e.getY()-zy;

		// No drag without a press source, or while a click selection is waiting for its target.
		if ( prspl==0||chofl==true)  return;
			drx = x - distx;dry = y - disty;
			//  ドラッグの最初だけ背景イメージを作成する
			if (drgst==true){	//  first push card on this time
				drgst =false;
				dragimgfx(gdr);
				switch (prspl)	{
					case 2:	if(stnum>0) dragimgst(gdr);
							break;
					case 3:	if(honum>0) dragimgho(gdr);
							break;
					case 4:	int mai=ba[0][chox];
							if (mai>0) dragimgba(gdr);
							break;

				}
			}
			// Each event puts the snapshot and the dragged cards into gbf; stock and foundation
			// presses draw nothing here.
			switch (prspl)	{											//	stからの時の処理
				case 2:	if(stnum>0) dragamest(gbf);
						break;
				case 3:	if(honum>0) dragameho(gbf);							//  handu
						break;
				case 4:													//  baのときの処理
					int mai=ba[0][chox];
					if (mai>0) dragameba(gbf);
					break;
			}
		repaint();
	}

//*****************************************************************
//***** カード操作時の、設定による試行
//*****************************************************************

//--------------------------------------------------------------------------------
//ネクスト（nn > bn 数字が大きい）を重ねることができるかの判断
	public boolean checkset(int nn,int bn, int ud, boolean akfl)
	{							// nn:重ねられる側のカード、bn:重ねるカード
		// nn is the card to cover (0 for an empty column) and bn the card placed on it; ud picks
		// the rank direction and akfl lets king and ace connect. Returns false when bn is 0.
		boolean flg = false;
		boolean ofl=false;
		if(bn > 0){		//		重ねるカードがあるか
			int nc,ns,bc,bs;	//  nc:next card  ns:next suits  bc:base card  bs:base suits
			nc=(nn-1)%13+1;ns=(nn-1)/13;bc=(bn-1)%13+1;bs=(bn-1)/13;
			// Empty target: bafl 1 takes kings only, 2 any card, and 3 the rank just below difst,
			// or a king when difst is an ace; for example difst 5 admits only 4s.
			if(nn==0)		//  重ねられる側のカードがない時
			{
				switch(bafl){
					case 1:if(bc==13) flg=true; break;
					case 2:flg=true; break;
					case 3:
						if(difst == 1){if(bc==13) flg=true; break;}
						if(bc == (difst-1)) flg=true;
						break;
				}
			}
			else{
				if(bc>0){	//  ｂ場カードが存在
					switch(ud){		//  0ne is under sid||1 upper
						case 0:
							// For ud 0 an ace target counts as rank 14, so a king (13) may go on
							// it.
							if (akfl == true && nc == 1) nc=14;
							if (bc+1==nc) ofl=true;
							break;
						case 1:
							if (akfl == true && nc == 13) nc=0;			//  KとAをつなげる
							if (bc-1==nc) ofl=true;
							break;
						case 2:
							if (akfl == true && ((bc==1 && nc==13) ||
											 (bc==13 && nc==1))) ofl=true;	//  KとAをつなげる
							if (ofl != true &&(bc-1==nc || bc+1==nc)) ofl=true;
							break;
					}
					if(ofl == true)
					{
						// Suits are compared by index: 0 same suit, 1 different parity, 2 same
						// parity, 3 any.
						switch(stfl){	//  カードの上下の組合せを踏まえて
							case 0:if(bs==ns) flg=true;break;
							case 1:if(bs%2 != ns%2) flg=true;break;
							case 2:if(bs%2 == ns%2) flg=true;break;
							case 3:flg=true;break;
						}
					}

				}

			}
		}
		return flg;
	}
//-------------------------------------------------------------
//-----------------------------
//  デッキに置けるか調べ、指定時はデッキに移す
//
	public boolean daiken(int num, int pl, int xx, boolean ff, int dp)
	{
		// num is the card, pl its source (2 waste, 3 hand, 4 tableau column xx), ff true performs
		// the move and dp>0 limits the test to pile dp-1. Returns whether a foundation accepts it.
		int ncd, nst;
		boolean sfl = false;

//nst= 0..3 , ncd=1..13
		if(num>0) {
			ncd = (num - 1) % 13 + 1;
			nst = (num - 1) / 13;
			int stn=0;
			// Piles are tried in order and the first that fits wins. An empty pile needs rank
			// difst; otherwise the card needs the same suit and rank one higher, and a king (13)
			// is treated as 0 so an ace follows it.
			if(dp <= 0){
				for(int i=0; i<4; ++i){
					int bst = di[0][i]; int bcd = di[1][i];stn=i;
					if(bcd == 0) {
						if (ncd == difst) {sfl = true;break;}
					}
					else {
						if(bcd == 13) bcd = 0;
						if (bcd + 1 == ncd && bst == nst) {sfl = true;break;}	//	マッチカードが存在してるか
					}
				}
			}
			else {
				dp=dp-1;stn=dp;
				int bst = di[0][dp];int bcd = di[1][dp];
					if (bcd == 0) {
						if (ncd == difst) {sfl = true;}
					}
					else{
						if(bcd == 13) bcd = 0;
						if (bcd + 1 == ncd && bst == nst) {sfl = true;}		//マッチカードが存在してるか
				}
			}
			// Records the new top, raises dinum and removes the card from its source; with pl 1
			// nothing is removed, and cardcheck calls it only with ff false.
			if(sfl == true && ff == true) {		//  デッキに移すの指定の場合
				di[0][stn] = nst;di[1][stn] = ncd;di[2][stn] = num;
				dinum++;				//  デッキ枚数を++
				//  出されるカード位置からカードを削除
				switch(pl)	{
					case 2: stnum--;st[stnum] = 0; break;				//  st place...
					case 3: honum--;ho[honum] = 0; break;				//  ho place...
					// Taking the last card from a column refills it from the hand, else the waste,
					// else the stock.
					case 4:														//  ba place...
						int mai=ba[0][xx];
						ba[mai][xx] = 0;
						ba[0][xx]--;
						if (mai == 1)
						{
							if (honum>0){
								honum--;
								ba[0][xx] = 1;
								ba[1][xx] = ho[honum];
							}
							else if (stnum > 0){
								stnum--;
								ba[0][xx] = 1;
								ba[1][xx] = st[stnum];
							}
							else if (tenum > 0){
								tenum--;
								ba[0][xx] = 1;
								ba[1][xx] = te[tenum];
							}
						}
						break;
				}

			}
		}
		return sfl;
	}
//-----------------------------
//  カードを置く場所があるか調べる
//
	public boolean cardcheck()
	{
		// Returns true if any card can still move. Tests follow this order: each stock card, the
		// waste top, all waste cards when recycling is allowed, the hand top, tableau cards to the
		// foundations, and moves between tableau columns. With hntfl set, the first movable waste,
		// hand or tableau card found is stored as the selection.
		int num, nnum, bnum, mai;
		boolean chkfl = false;


	//  残りリソースからデッキチェック
		if(tenum>0){
			for(int i=0;i<tenum;++i)
			{
				if(daiken(te[i],1,0,false,0) == true)    chkfl = true;	//	daikenにつないでるか？
				else
				{
				  for (int j=0; j<4; ++j)
				  {
						mai=ba[0][j];
						nnum=ba[mai][j];
						if (checkset(nnum,te[i],0,true) == true  && mai<30) {chkfl = true;break;}
				  }
				}
				if(chkfl == true) break;
			}
		}
		if(chkfl != true && stnum>0)
		{	// st cards
			if(daiken(st[stnum-1],2,0,false,0) != true)
			{
				for (int i=0; i<4; ++i){								//  way counter
					mai=ba[0][i];
					nnum=ba[mai][i];
					if (checkset(nnum,st[stnum-1],0,true)==true && mai<30){
						if(hntfl == true){
							bfpl=2;
							chofl=true;
						}
						chkfl = true; break;
					}
				}
			}
			else	                    //  da ok
			{
			    if(hntfl == true){
				    bfpl=2;
				    chofl=true;
			    }
				chkfl = true;
			}
			// With recycling allowed, every waste card is tested since each can come to the top
			// again.
			if(chkfl != true && tefl != true)
			{
				for(int i=0;i<stnum;++i)
				{
					if(daiken(st[i],1,i,false,0) == true)    chkfl = true;	//	daikenにつないでるか？
					else
					{
						for (int j=0; j<4; ++j)												//way counter //  terri-ba
						{
							mai=ba[0][j];
							nnum=ba[mai][j];
							if (checkset(nnum,st[i],0,true) == true  && mai<30){
								chkfl = true;
								break;
							}
						}
					}
					if(chkfl == true) break;
				}
			}
		}
		if(chkfl != true && honum>0)
		{	// ho cards
			if(daiken(ho[honum-1],3,0,false,0) != true)
			{
				for (int i=0; i<4; i++){								//  way counter
					mai=ba[0][i];
					nnum=ba[mai][i];
					if (checkset(nnum,ho[honum-1],0,true) == true && mai<30){
						if(hntfl == true){
							bfpl=3;
							chofl=true;
						}
						 chkfl = true;break;
					}
				}
		  }
		  else	                    //  da ok
		  {
			    if(hntfl == true){
				    bfpl=3;
				    chofl=true;
			    }
				chkfl = true;
		  }
		}

		if(chkfl != true)
		{
			for (int i=0; i<4; i++)									//  way counter
			{
				mai=ba[0][i];
				if(daiken(ba[mai][i],4,i,false,0) == true){
					if(hntfl == true){
						bfx=i;bfy=mai;
						bfpl=4;
						chofl=true;
					}
					chkfl = true;
					break;
				}
			}
		}

		// An empty column counts as a move while any hand, waste or stock card remains; with all
		// three empty it counts only if another column has cards and sqfl is not 1.
		if(chkfl != true)
		{	// ba cards
			scan: for (int i=0; i<4; ++i)										//way counter
			{
				mai=ba[0][i];
				nnum=ba[mai][i];
				if (mai==0){	// ba=0
					if (tenum <=0 && stnum <=0 && honum <=0){
						for (int j=0; j<4; j++){								//  way counter //  terri-ba
							num=ba[0][j];
							if(num > 0 && sqfl != 1){
								chkfl = true;
								break scan;
							}
						}
						continue;
					}
					chkfl = true;
					break;
				}
				// Tries placing part of each other column j on column i's last card: the single
				// card when sqfl is 0, row 1 when sqfl is 1.
				for (int j=0; j<4; ++j){								//way counter //  terri-ba
					num=ba[0][j];
					if(i != j && num > 0){
						bnum=ba[num][j];
						switch(sqfl){
							case 0:										//  一番下のカードのみ
								if (num == 1 && checkset(nnum,bnum,0,true) == true && mai<30){
									if(hntfl == true){
										chofl=true;
										bfx=j;bfy=1;bfpl=4;
									}
									chkfl = true;
								}
								break;
							case 1:										//  列全体のみ
								if (checkset(nnum,ba[1][j],0,true) == true && mai<30){
									if(hntfl == true){
										chofl=true;
										bfx=j;bfy=1;bfpl=4;
									}
									chkfl = true;
								}
								break;
							case 2:										//  途中からでもよい
								if (num > 1){
									// With sqfl 2, every split point k of column j is tried. The
									// move counts only if it would also free column j's card above
									// for the foundation.
									for (int k=num; k>1; k--){
										if (checkset(nnum,ba[k][j],0,true) == true && mai+num-k+1<30
											&& daiken(ba[k-1][j],4,j,false,0) == true){
											if(hntfl == true){
												chofl=true;
												bfx=j;bfy=k;bfpl=4;
											}
											chkfl = true;
										}
									}
								}
								break;
						}
						if(chkfl == true) break scan;
					}
				}
			}
		}
		// Forced true while the stock has cards, after a win, or when msgfl is false, so the stuck
		// message can only appear once the stock is empty.
		if(msgfl != true || tenum>0 || dinum==52) chkfl = true;
		return chkfl;
	}
//*****************************************************************
//				Frame  Check
//*****************************************************************
	public Frame getFrame() {
		// Climbs the container chain to the enclosing Frame for the settings dialog; returns null
		// if there is none.
		Container c = getParent();
		while(!(c instanceof Frame) && (c != null)) {
			c = c.getParent();
		}
		return (Frame)c;
	}
// --------------------------------------------------------
}														// end
