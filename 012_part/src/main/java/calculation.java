/*
 * Runs a single-player card game applet. A loading thread waits for a sheet of card faces and a
 * strip of card backs, then cuts them into one image per card. The game deals four foundation
 * cards and a shuffled 48-card stock, and the player moves cards with clicks or drags between the
 * stock, four waste piles and the foundations. Drawing uses off-screen images: the table is drawn
 * into imgbf, paint copies imgbf into the framed imgfix and then to the screen, and a drag reuses
 * a background prepared once in imgdr. mtnum orders the phases: 0 is loading, 1 is cutting, 2 is
 * play, and values above 2 run the win animation.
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

public class calculation extends Applet
  implements ActionListener, MouseListener, MouseMotionListener, Runnable {

  private static final long serialVersionUID = 1L;		// エラー警告回避

  /**
   * Indexed by card number, which runs from 1 to 52; cardini fills indexes 1 to 52 only. A number
   * n has suit (n-1)/13 and rank (n-1)%13+1.
   */
  Image[]		cardimg = new Image[54];	// カードイメージ配列(通常用)
  /**
   * The same cards cut from the DarkFilter copy; playgame draws these for the selected card.
   */
  Image[]		darkimg = new Image[54];	// カードイメージ配列(ドラッグ用)
  /**
   * cardini fills indexes 0 to backmax-1 only; backnum picks the back that is drawn.
   */
  static Image[]		backimg = new Image[13];	// カードイメージ配列(裏面用)
  Image			cdimg;			// カードイメージ
  Image			bkimg;			// 裏面イメージ
  Image			dkimg;			// 暗いカードイメージ
  Graphics		gfix;			// 固定画面データ
  Graphics		gbf;			// バッファ画面データ
  Graphics		gdr;			// 移動画面データ
  Image			imgfix;			// 固定画面
  Image			imgbf;			// バッファ画面
  Image			imgdr;			// 移動画面
  MediaTracker	 	mt;			// トラッカー
  int			mtnum;			// トラッカーフラグ
  Thread 		th = null;		// スレッド
  /**
   * Stock cards sit at te[0..tenum-1] and the top card is te[tenum-1]; each removed slot is reset
   * to 0.
   */
  int[]			te = new int[52];	// 手札
  /**
   * Row 0 holds each waste pile's card count and rows 1..count hold its cards from bottom to top.
   * The 31 rows match the mai<30 limit applied before adding a card.
   */
  int[][]		ba = new int[31][4];	// 場札
  /**
   * Row 0 holds the suit, row 1 the rank and row 2 the card number of each foundation's top card.
   */
  int[][]		di = new int[3][4];	// 台札
  static int			cdw;			// カードの幅
  static int			cdh;			// カードの高さ
  int 			w;			// カードの間隔
  /**
   * The vertical step between overlapped pile cards; cardini clamps it to a range based on the
   * card height.
   */
  int 			h;			// カードの重なり
  int 			tenum;			// 手札のカウンタ
  int 			dinum;			// 台札のカウンタ
  static int		backmax;		// 裏面イメージ枚数
  static int		backnum;		// 裏面イメージ番号
  Button		trybt;			// 新規ボタン
  Button		setbt;			// 設定ボタン
  int 			bax;			// 場札のX座標
  int 			bay;			// 場札のY座標
  int 			tex;			// 手札のX座標
  int 			tey;			// 手札のY座標
  int 			dix;			// 台札のX座標
  int 			diy;			// 台札のY座標
  int 			disth;			// 場札表示域の高さ
  int 			dsh;			// 表示する場札の重なり
  /**
   * Starts as the number of cards the step calculation aims to fit, and cardini then recomputes it
   * from h.
   */
  int 			dspm = 16;		// 表示する場札の重なりの限界
  /**
   * When true every waste-pile card is drawn face up; otherwise only the top card is, and the rest
   * show a back.
   */
  static boolean 	dsfl;			// カードの重なり
  /**
   * When true, the top card of a waste pile may move onto an empty pile, and cardcheck counts
   * buried cards that empty piles could free.
   */
  static boolean 	bafl;			// 場札に重ねる
  /**
   * When false, cardcheck always reports a move, so the "no more moves" message never appears and
   * a deal is never redone.
   */
  static boolean 	msgfl;			// お手上げメッセージ
  /**
   * When true, foundation moves and checks also require the card's suit to equal the foundation's
   * suit.
   */
  static boolean		stfl;			// スートの有無
  int 			bfnum;			// パラメータ数
  /**
   * Where the press landed: 0 nothing, 1 the stock, 2 the top card of a waste pile, 3 a
   * foundation.
   */
  int 			prspl;			// マウス押下位置
  int 			chox,choy;		// マウス位置
  /**
   * The selected card's source: bfpl 1 is the stock, and bfpl 2 is pile bfx at row bfy.
   */
  int			bfx, bfy,bfpl;		// チョイス域
  /**
   * Set while a card is selected by clicking; the next click places or drops it, and drags are
   * ignored meanwhile.
   */
  boolean 		chofl;			// チョイスフラグ
  boolean 		drgst;			// ドラッグ初期化
  int 			drx,dry;		// ドラッグ座標
  int 			distx,disty;		// ドラッグ押下からの距離
  int			dr1stx,dr1sty;		// ドラッグ押下開始位置
  /**
   * Holds the last cardcheck result; when false and the game is not won, playgame shows the
   * no-moves message.
   */
  boolean		finishfl;		// フィニッシュフラグ
  boolean		dspfl;			// ロード表示フラグ
  /**
   * Checked right after the settings dialog's setVisible call returns, and cleared there before a
   * new deal.
   */
  static boolean		chngfl;			// 設定画面からの変更フラグ
  boolean		hntfl;			// ヒントフラグ
  /**
   * Counts right-clicks in the top-right corner; mouseMoved resets it, so two clicks without
   * moving the mouse turn on the hint.
   */
  int 			hntcnt;			// ヒントボタンフラグ

  /**
   * Offset of the play area inside the applet; paint draws imgbf at (zx,zy) and the mouse handlers
   * subtract it.
   */
  final int zx = 8;				// 画面補正値(X座標)
  final int zy = 38;				// 画面補正値(Y座標)

  int allx,ally;

  Font f1 = new Font("TimesRoman",Font.BOLD,30);
  String kans = "CONGRATULATION!";
  /**
   * Measured once so that the win text can be centred horizontally.
   */
  int kanlen = getFontMetrics(f1).stringWidth(kans);


/*
 **********************
 *	画面設定	*
 **********************
 */

// アプレットの初期化
  public void init() {

//	画面の座標系を変更します。
    setLayout(null);
    // The play area is the applet size minus the frame margins; imgbf and imgdr use this size and
    // all layout math is based on it.
    allx = getSize().width-16;			// 実画面サイズ(X座標)
    ally = getSize().height-61;			// 実画面サイズ(Y座標)

//	背景色を変更します。
    setBackground(new Color(208,158,0));	// 背景色を変更する。
    setForeground(Color.black);			// 文字色を変更する。

//	生成された画像データを生成する。
    imgfix  = createImage(getSize().width, getSize().height);	// 固定画面
    gfix   = imgfix.getGraphics();					// 固定画面のデータ

    // This green later serves as getBackground() when the play area is cleared in playgame,
    // dragimgfx and openwait.
    setBackground(new Color(0,128,0));	// 背景色を変更する。
    setForeground(Color.black);			// 文字色を変更する。
    imgbf  = createImage(allx, ally);		// イメージバッファ画面
    gbf   = imgbf.getGraphics();		// グラフィックデータ
    imgdr  = createImage(allx, ally);			// ムービング画面
    gdr   = imgdr.getGraphics();

//	ボタンを生成と設定
    add(trybt = new Button("開　始"));			// Applet.add()を使用。
    trybt.setBounds(50, 10, 60, 20);		// ボタンの位置とサイズを設定。
    add(setbt = new Button("設　定"));			// Applet.add()を使用。
    setbt.setBounds(130, 10, 60, 20);		// ボタンの位置とサイズを設定。

//	マウス・イベントの登録。
    trybt.addActionListener(this);		// ActionListener登録。
    setbt.addActionListener(this);		// ActionListener登録。
    addMouseListener(this);		// MouseListener登録。
    addMouseMotionListener(this);	// MouseMotionListener登録。

    // mtnum 0 lets start() launch the loading thread, and run measures the cards once ID 0 has
    // loaded.
    dspfl = true;
    mtnum = 0;
    mt = new MediaTracker(this);
//	イメージをロードする
    cdimg = getImage(getCodeBase(), "trump.gif");
    mt.addImage(cdimg,0);
    bkimg = getImage(getCodeBase(), "back.gif");
    mt.addImage(bkimg,0);

    dsfl = false;
    backnum = 1;
    bafl = false;
    chngfl = false;
    msgfl = true;
    stfl = false;
    dspset(gfix);
  }

  /**
   * Needs cdw, cdh and backmax, which run sets from the loaded sheets. It crops every face and its
   * dark copy, tracks them under ID 1 for run to wait on, then derives the layout and deals.
   */
  public void cardini(){
// DarkFilterをかけたイメージを取得
    ImageFilter filter = new DarkFilter();
    ImageProducer producer =
	new FilteredImageSource(cdimg.getSource(), filter);
    dkimg = createImage(producer);

    mt = new MediaTracker(this);
    mt.addImage(dkimg,1);
    for(int i=0;i<4;i++){
      for(int j=0;j<13;j++){
	// Sheet row i is the suit and column j is rank minus 1, so row 1, column 0 becomes card 14.
	int k=i*13+j+1;
	cardimg[k]=createImage(new FilteredImageSource(
		 cdimg.getSource(),
		 new CropImageFilter(j*cdw,i*cdh,cdw,cdh)
	   ));
	darkimg[k]=createImage(new FilteredImageSource(
		 dkimg.getSource(),
		 new CropImageFilter(j*cdw,i*cdh,cdw,cdh)
	   ));
	mt.addImage(cardimg[k],1);
	mt.addImage(darkimg[k],1);
      }
    }
    for(int i=0;i<backmax;i++){
	backimg[i]=createImage(new FilteredImageSource(
		 bkimg.getSource(),
		 new CropImageFilter(i*cdw,0,cdw,cdh)
	   ));
	mt.addImage(backimg[i],1);
    }
    // The horizontal gap: the width left after 250 pixels and five card widths, split into three.
    // For example, allx 784 and cdw 71 give (784-250-355)/3 = 59.
    w = (allx-250-cdw*5)/3;
    // The height below two card rows is spread over dspm-1 steps, then clamped between cdh/6.4 and
    // cdh/5+1; for example, cdh 96 keeps h between 15 and 20.
    h = (ally-cdh*2-10)/(dspm-1);
    if(h<(int)(cdh/6.4)){
      h=(int)(cdh/6.4);
    }else if(h>(cdh/5)+1){
	h=(cdh/5)+1;
    }
    // How many cards fit at the clamped step, which is the point where piles start to compress.
    dspm = (ally-cdh*2-10)/h+1;
    tex=(allx-50-5*cdw-3*w)/2;
    // Centres the foundation row together with a fully fanned pile vertically.
    diy=(ally-cdh*2-5-h*(dspm-1))/2;
    tey=diy+cdh+5;
    bay=tey;
    bax=tex+cdw+50;
    dix=bax;
    // The height a long pile is squeezed into; piles over dspm cards use a step of
    // disth/(mai-1)+1.
    disth=(ally-bay-cdh);
    restart();
  }

  /**
   * Clears all piles, sets mtnum to 2 so that a later win starts the animation, and redeals until
   * cardcheck finds a move.
   */
  public void restart(){
    for(int i=0;i<4;i++){
      for(int j=0;j<31;j++){ ba[j][i]=0; }
      for(int j=0;j<3;j++){ di[j][i]=0; }
    }
    chofl=false;
    finishfl = true;
    mtnum = 2;
    hntfl = false;
    hntcnt = 0;
    do{
      cardset();
    }while(!cardcheck());
  }

  /**
   * Without stfl, cards 1 to 4 (ranks 1 to 4 of suit 0) start the foundations. With stfl, the
   * cards where num%14==1, namely 1, 15, 29 and 43, start them, so foundation i holds rank i+1 of
   * suit i. The other 48 cards go to the stock.
   */
  public void cardset(){
    int mai,j,es;
    mai=j=es=0;
    int num;
    if(!stfl){
      for(int i=0;i<52;i++){
	if(i<4){
	  num=i+1;
	  di[1][i] = (num-1)%13+1;
	  di[0][i] = (num-1)/13;
	  di[2][i] =  num;
	}else{
	  te[mai]=i+1;
	  mai++;
	}
      }
    }else{
      for(int i=0;i<52;i++){
	num=i+1;
	if(num%14==1){
	  di[1][j] = (num-1)%13+1;
	  di[0][j] = (num-1)/13;
	  di[2][j] =  num;
	  j++;
	}else{
	  te[mai]=i+1;
	  mai++;
	}
      }
    }
    // Shuffle: pass i swaps te[i] with a random slot from i to 47, so 47 passes cover all 48
    // cards.
    for(int i=0;i<47;i++){
      num = (int)(Math.random()*(48-i));
      es=te[num+i];
      te[(num+i)]=te[i];
      te[i]=es;
    }
    tenum = 48;
    dinum = 4;
  }


/**
 * Copies the current table into the frame image at the play-area offset, then puts the whole image
 * on screen.
 */
public void paint(Graphics g) {
  gfix.drawImage(imgbf, zx, zy, this);
  g.drawImage(imgfix, 0, 0, this);
}

/**
 * Skips the default clear, so the screen is replaced in a single drawImage.
 */
public void update(Graphics g) {
  paint(g);
}

/**
 * Starts a thread only while loading; playgame starts the win animation thread itself.
 */
public void start() {
  if (th == null && mtnum < 2) {
    th = new Thread(this);
    th.start();
  }
}

/**
 * Clears th only once play has begun; dropping the reference does not stop a running thread, which
 * ends when its run returns.
 */
public void stop() {
  if (th != null && mtnum >= 2) {
    th = null;
  }
}

public void destroy() {
  gfix.dispose();
  gbf.dispose();
  gdr.dispose();
  removeMouseListener(this);
  removeMouseMotionListener(this);
}

/**
 * The first branch loads and sets up, then draws the first deal. The second branch, used when
 * playgame starts a thread on a win, animates the win text.
 */
public void run() {
  if(mtnum<2){
    dspfl = true;
    while(!mt.checkID(0,true)){
      openwait(gbf);
      try{ Thread.sleep(500); }catch(InterruptedException e){}
    }
    // The face sheet holds 13 columns and 4 rows; adding 1 rounds a width one pixel short up, so
    // 935+1 gives 936/13 = 72.
    cdw = (cdimg.getWidth(this)+1)/13;
    cdh = (cdimg.getHeight(this)+1)/4;
    backmax = (bkimg.getWidth(this)+1)/cdw;
    // Limited to the 13 slots of backimg.
    if(backmax>13){ backmax=13; }
    openwait(gbf);
    cardini();
    mtnum = 1;
    while(!mt.checkID(1,true)){
      openwait(gbf);
      try{ Thread.sleep(500); }catch(InterruptedException e){}
    }
    mtnum = 2;
    // Setting th to null here marks the loading as done; start() makes no thread after it, and
    // the win in playgame starts the animation below.
    stop();
    playgame(gbf);
    return;
  }else if(mtnum==2){
    // mtnum rises from 3 to 17, so kansei shows 1 to 15 letters of the 15-letter text, one every
    // 150 ms.
    for(int i=0;i<15;i++) {
      mtnum++;
      kansei(gbf);
      try{Thread.sleep(150);}catch(InterruptedException e){}
    }
    stop();
    return;
  }
}

/**
 * Clears the play area and draws the status text only on every other call, so with run's 500 ms
 * sleeps the text blinks.
 */
public void openwait(Graphics g) {

  g.setColor(getBackground());
  g.fillRect(0, 0, allx, ally);
  g.setFont(new Font("TimesRoman", Font.BOLD, 26));
  g.setColor(new Color(255,255,0));

  if(!dspfl ){
    dspfl = true;
  }else{
    dspfl = false;
    if(mtnum == 0){
      g.drawString("Loading .....", (allx-130)/2,(ally-120)/2);
    }else{
      g.drawString("Setting .....", (allx-130)/2,(ally-120)/2);
    }
  }
	repaint();
}

public void kansei(Graphics g) {
  // Needs mtnum of at least 3, which only the animation loop in run provides.
  g.drawString(kans.substring(0,mtnum-2),(allx-kanlen)/2,ally/2);
  repaint();
}

/*
 **********************
 *	描画表示	 *
 **********************
 */

  public void dspset(Graphics g) {
//	背景を設定
    g.setColor(new Color(208,158,0));
    g.fillRect(0, 0, getSize().width, getSize().height);
    g.setColor(Color.black);

//	飾り枠を設定
    g.drawRect(5,5,getSize().width-11,getSize().height-26);
    g.drawLine(5,35,allx+10,35);
//	タイトルを表示
    g.setFont(new Font("TimesRoman", Font.BOLD, 26));
    g.drawString("C A L C U L A T I O N", allx-485, 30);
//	情報を表示
    g.setFont(new Font("TimesRoman", Font.PLAIN, 12));
    g.drawString("CALCULATION  Ver1.6",15,ally+54);
	g.drawString("Copyright (c) 2001- Taro  All rights reserved",allx-235,ally+54);

//	画面を縁どる
      g.setColor(new Color(0,96,0)); // dark color.
      g.drawLine(6,36,allx+9,36);
      g.drawLine(6,37,allx+8,37);
      g.drawLine(6,38,6,ally+39);
      g.drawLine(7,38,7,ally+38);
      g.setColor(new Color(0,158,0)); // light color.
      g.drawLine(allx+9,37,allx+9,ally+39);
      g.drawLine(allx+8,38,allx+8,ally+39);
      g.drawLine(8,ally+38,allx+7,ally+38);
      g.drawLine(7,ally+39,allx+7,ally+39);
  }

  /**
   * Redraws the whole table into g: the remaining count, the foundation tops, the stock top, every
   * pile, the no-moves message and the win state. Each mouse action ends by calling it.
   */
  public void playgame(Graphics g) {
	int mai=0;
	int prx=0;
  	g.setColor(getBackground());
	g.fillRect(0, 0, allx, ally);
	g.setColor(Color.black);
    g.setFont(new Font("TimesRoman",Font.BOLD,14));
    g.drawString("残り枚数",tex,diy+20);
    g.drawString("："+(52-dinum),tex,diy+40);

    g.setColor(new Color(0,158,0));
	for(int i=0;i<4;i++){
	  prx=dix+i*(cdw+w);
      g.drawImage(cardimg[di[2][i]],prx,diy,this);
    }

    if(tenum==0){
	  g.drawRect(tex,tey,cdw,cdh);
    }else{
	  // Draws the stock card dark while it is the selected card.
	  if(bfpl==1 && chofl){
	    g.drawImage(darkimg[te[tenum-1]],tex,tey,this);
	  }else{
	    g.drawImage(cardimg[te[tenum-1]],tex,tey,this);
	  }
    }

	int num,pry;
	for(int i=0;i<4;i++){
	  mai=ba[0][i];
	  prx=bax+i*(cdw+w);
	  if(mai==0 ){
		g.drawRect(prx,bay,cdw,cdh);
	  }else {
		dsh = h;
		// A pile longer than dspm is squeezed into disth; for example, disth 300 and 21 cards give
		// a step of 300/20+1 = 16.
		if(mai>dspm){ dsh = disth/(mai-1)+1; }
		if(dsfl){
	      for(int j=1;j<=mai;j++){
	      	num=ba[j][i];
		    pry=bay+(j-1)*dsh;
	        if(bfpl==2 && chofl && i==bfx && j==bfy){
	          g.drawImage(darkimg[num],prx,pry,this);
	        }else{
	          g.drawImage(cardimg[num],prx,pry,this);
	        }
	      }
		}else{
	      for(int j=1;j<=mai;j++){
	      	num=ba[j][i];
		    pry=bay+(j-1)*dsh;
	        if(bfpl==2 && chofl && i==bfx && bfy==j){
	          g.drawImage(darkimg[num],prx,pry,this);
	        }else{
	          if( j==mai ){
	            g.drawImage(cardimg[num],prx,pry,this);
	          }else{
	            g.drawImage(backimg[backnum],prx,pry,this);
	          }
	        }
	      }
		}
	  }
    }

	if(!finishfl && dinum!=52){
      g.setColor(Color.red);
      g.setFont(new Font("TimesRoman",Font.BOLD,14));
      g.drawString("これ以上",tex,diy+70);
      g.drawString("置けません。",tex,diy+90);
	}

	// On a win with mtnum 2, a thread runs the animation, which moves mtnum past 2; later redraws
	// then draw the full text directly.
	if(dinum==52){
      g.setColor(Color.black);
      g.setFont(f1);
	  if(mtnum==2){
        th = new Thread(this);
        th.start();
	  }else{
        g.drawString(kans,(allx-kanlen)/2,ally/2);
	  }
	  finishfl = true;
	}

	repaint();
  }

  /**
   * Builds the part of the drag background that does not depend on the dragged card, into imgdr
   * once per drag.
   */
  public void dragimgfx(Graphics g) {
	int prx=0;
  	g.setColor(getBackground());
	g.fillRect(0, 0, allx, ally);

    g.setColor(Color.black);
    g.setFont(new Font("TimesRoman",Font.BOLD,14));
    g.drawString("残り枚数",tex,diy+20);
    g.drawString("："+(52-dinum),tex,diy+40);

	for(int i=0;i<4;i++){
	  prx=dix+i*(cdw+w);
      g.drawImage(cardimg[di[2][i]],prx,diy,this);
	}

	if(!finishfl){
      g.setColor(Color.red);
      g.drawString("これ以上",tex,diy+70);
      g.drawString("置けません。",tex,diy+90);
	}
  }

  public void dragimgte(Graphics g) {
	int mai=0;
	int num;
	int pry;
	int prx;
    g.setColor(new Color(0,158,0));
	// With the dragged card as the stock's last card, an empty outline is drawn; otherwise the
	// next card is shown as a back.
	if(tenum==1){
	  g.drawRect(tex,tey,cdw,cdh);
	}else{
	  g.drawImage(backimg[backnum],tex,tey,this);
	}
	for(int i=0;i<4;i++){
	  mai=ba[0][i];
	  prx=bax+i*(cdw+w);
      if(mai==0 ){
	    g.drawRect(prx,bay,cdw,cdh);
	  }else{
		dsh = h;
		if(mai>dspm){ dsh = disth/(mai-1)+1; }
	    if(dsfl){
          for(int j=1;j<=mai;j++){
	      	num=ba[j][i];
		    pry=bay+(j-1)*dsh;
            g.drawImage(cardimg[num],prx,pry,this);
          }
	    }else{
          for(int j=1;j<=mai;j++){
	      	num=ba[j][i];
		    pry=bay+(j-1)*dsh;
            if(j==mai){
              g.drawImage(cardimg[num],prx,pry,this);
            }else{
              g.drawImage(backimg[backnum],prx,pry,this);
            }
          }
      }
	}
  }
}

  /**
   * Draws the stock and the piles but leaves out the dragged top card of pile chox; when it was
   * the only card (choy 1), an empty outline is drawn instead.
   */
  public void dragimgba(Graphics g) {
	int mai=0;
	int num;
	int pry;
	int prx;
    g.setColor(new Color(0,158,0));
	if(tenum==0){
	  g.drawRect(tex,tey,cdw,cdh);
	}else{
	  g.drawImage(cardimg[te[tenum-1]],tex,tey,this);
	}
	for(int i=0;i<4;i++){
	  mai=ba[0][i];
	  prx=bax+i*(cdw+w);
	  if(mai==0 ){
	    g.drawRect(prx,bay,cdw,cdh);
	  }else{
		dsh = h;
		if(mai>dspm){ dsh = disth/(mai-1)+1; }
	    if(dsfl){
          for(int j=1;j<=mai;j++){
	      	num=ba[j][i];
		    pry=bay+(j-1)*dsh;
	        if(i==chox){
	          if(choy==1){
	            g.drawRect(prx,bay,cdw,cdh);
	          }else{
				if(j!=mai){
                  g.drawImage(cardimg[num],prx,pry,this);
				}
			  }
	        }else{
              g.drawImage(cardimg[num],prx,pry,this);
			}
          }
	    }else{
          for(int j=1;j<=mai;j++){
	      	num=ba[j][i];
		    pry=bay+(j-1)*dsh;
            if( i==chox){
			  if(choy==1){
	            g.drawRect(prx,bay,cdw,cdh);
			  }else{
				if(j!=mai){
				  g.drawImage(backimg[backnum],prx,pry,this);
				}
			  }
            }else{
              if(j==mai){
                g.drawImage(cardimg[num],prx,pry,this);
              }else{
                g.drawImage(backimg[backnum],prx,pry,this);
              }
            }
          }
      }
	}
  }
}

  /**
   * Restores the saved background and draws the stock's top card at the drag position.
   */
  public void dragamete(Graphics g) {
	g.drawImage(imgdr,0,0,this);
    g.drawImage(cardimg[te[tenum-1]],drx,dry,this);
  }

  /**
   * Restores the background and draws the cards from row choy to the top of pile chox at the drag
   * position, using the same step as the pile.
   */
  public void dragameba(Graphics g){
	int num,pry;
	g.drawImage(imgdr,0,0,this);
	int mai=ba[0][chox];
	dsh = h;
	if(mai>dspm){ dsh = disth/(mai-1)+1; }
    for(int i=choy;i<=mai;i++){
	  num=ba[i][chox];
      pry=dry+(i-choy)*dsh;
      g.drawImage(cardimg[num],drx,pry,this);
    }
  }

/*
 **********************
 *	イベント処理	 *
 **********************
 */

  public void actionPerformed(ActionEvent e) {
    // The start button throws away the current game and deals again.
    if(e.getSource() == trybt){
      restart();
      playgame(gbf);
    }else if(e.getSource() == setbt){
//    設定画面を開きます。
      ClcSet setei = new ClcSet(getFrame(),"設　　定　　変　　更",true);
      // When chngfl comes back set after this call, the changed settings take effect through a new
      // deal.
      setei.setVisible(true);
      if(chngfl){
        chngfl = false;
        restart();
        playgame(gbf);
      }
    }
  }

  /**
   * Hit-tests the press in play-area coordinates and records what was pressed and the grab offset.
   * On a pile, only the top card's face area counts, and choy takes that pile's count.
   */
  public void mousePressed(MouseEvent e) {
    int x=e.getX()-zx;
    int y=e.getY()-zy;
    drgst=true;
    hntfl=false;
    int num,sitenx,siteny;
    num=sitenx=siteny=0;
    dr1stx=x;
    dr1sty=y;
    prspl=0;
    chox=choy=0;
    if(x>=tex && x<tex+cdw && y>=tey && y<tey+cdh && tenum >0){
      prspl=1;
      distx=x-tex;
      disty=y-tey;
    }else if(x>=dix && x<dix+4*cdw+3*w && y>=diy && y<diy+cdh){
      for(int i=0;i<4;i++){
        sitenx = dix+i*(cdw+w);
        if(x>=sitenx && x<sitenx+cdw){
          prspl=3;
          chox=i;
          break;
        }
      }
    }else if(x>=bax && x<bax+4*cdw+3*w && y>=bay && y<bay+14*h+cdh){
      for(int i=0;i<4;i++){
        sitenx = bax+i*(cdw+w);
        if(x>=sitenx && x<sitenx+cdw){
          num=ba[0][i];
          if(num>0){
			dsh = h;
			if(num>dspm){ dsh = disth/(num-1)+1; }
            siteny=bay+(num-1)*dsh;
          }else{ siteny = bay; }
          if(y>=siteny && y<siteny+cdh){
            prspl=2;
            chox=i;
            choy=num;
            distx=x-sitenx;
            disty=y-siteny;
            break;
          }
        }
      }
    }
  }

  /**
   * Hit-tests the release as mousePressed does. A small, same-spot press and release acts as a
   * click that selects or places a card; otherwise, with nothing selected, it acts as a drag drop.
   */
  public void mouseReleased(MouseEvent e) {
    int x=e.getX()-zx;
    int y=e.getY()-zy;
    int sitenx,siteny,num,rlspl,canx,cany;
    sitenx = siteny=num=rlspl=canx=cany=0;
    if(x>=tex && x<tex+cdw && y>=tey && y<tey+cdh && tenum >0){
      rlspl=1;
    }else if(x>=dix && x<dix+4*cdw+3*w && y>=diy && y<diy+cdh){
      for(int i=0;i<4;i++){
        sitenx = dix+i*(cdw+w);
        if(x>=sitenx && x<sitenx+cdw){
          rlspl=3;
          canx=i;
          break;
        }
      }
    }else if(x>=bax && x<bax+4*cdw+3*w && y>=bay && y<bay+14*h+cdh){
      for(int i=0;i<4;i++){
        sitenx = bax+i*(cdw+w);
        if(x>=sitenx && x<sitenx+cdw){
          num=ba[0][i];
          if(num>0){
			dsh = h;
			if(num>dspm){ dsh = disth/(num-1)+1; }
            siteny=bay+(num-1)*dsh;
          }else{ siteny = bay; }
          if(y>=siteny && y<siteny+cdh){
            rlspl=2;
            canx=i;
            cany=num;
            break;
          }
        }
      }
    }
    sitenx=Math.abs(x-dr1stx);
    siteny=Math.abs(y-dr1sty);
//    チョイスか召喚しない場合、移動か召喚を実施
    if(sitenx<7 && siteny<7 && prspl>0 && chox==canx && choy==cany){
      switch(rlspl){
        case 1:
          if(!chofl){
            if(tenum>0){
              // A clicked stock card goes straight to the first foundation that fits; only when
              // none fits is it selected instead.
              if(!daiken(te[tenum-1],1,0,true,0)){
                chofl=true;
                bfpl=1;
              }
            }
          }else{ chofl=false; }
          break;
        case 2:
          int mai=ba[0][canx];
          if(!chofl){
            if(mai>0 && mai==cany){
              if(!daiken(ba[mai][canx],2,canx,true,0)){
                bfpl=2;
                bfx=canx;
                bfy=cany;
                chofl=true;
              }
            }
          }else{
            if(bfpl==1){
              // The click must be on the pile's top card or on an empty pile, and the pile must
              // hold fewer than 30 cards.
              if(mai<30 && mai==cany){
                tenum--;
                ba[0][canx]++;
                ba[mai+1][canx]=te[tenum];
                te[tenum]=0;
              }
            }else if(bfpl==2){
              if(bafl){
                if(mai==0){
                  ba[0][canx]++;
                  ba[mai+1][canx]=ba[bfy][bfx];
                  ba[0][bfx]--;
                  ba[bfy][bfx]=0;
                }
              }
            }
            chofl=false;
          }
          break;
        case 3:
          if (chofl) {
            switch (bfpl) {
              case 1:
                // dp canx+1 tests only the clicked foundation; when the card doesn't fit, it stays
                // where it was and the selection is cleared anyway.
                daiken(te[tenum - 1], 1, 0, true, canx + 1);
                break;
              case 2:
                daiken(ba[bfy][bfx], 2, bfx, true, canx + 1);
                break;
              default:
                break;
            }
            chofl = false;
          }
          break;
      default: break;
      }
    }else if(!chofl){
      switch(rlspl){
        case 2:
          int mai=ba[0][canx];
          if(prspl==1){
            if(mai<30 && tenum>0){
              tenum--;
              ba[0][canx]++;
              ba[mai+1][canx]=te[tenum];
              te[tenum]=0;
            }
          }else if(prspl==2){
            if(bafl){
              // A pile card moves only onto an empty pile, and only when bafl is on.
              if(mai==0 && ba[choy][chox]>0){
                ba[0][canx]++;
                ba[mai+1][canx]=ba[choy][chox];
                ba[0][chox]--;
                ba[choy][chox]=0;
              }
            }
          }
          break;
      case 3:
          if(prspl==1){
            if(tenum>0){
              daiken(te[tenum-1],1,0,true,canx+1);
            }
          }else if(prspl==2){
            if(ba[choy][chox]>0){
              daiken(ba[choy][chox],2,chox,true,canx+1);
            }
          }
          break;
      default: break;
      }
    }
    // Rechecks for a legal move after every release, so the no-moves message tracks the table.
    finishfl = cardcheck();
    playgame(gbf);
  }

  /**
   * Uses raw applet coordinates, so the hot spot is the strip right of the play area near the top.
   * Button 3 is the right button; the hint selects the waste-pile card that cardcheck finds.
   */
  public void mouseClicked(MouseEvent e) {
    int x=e.getX();
    int y=e.getY();
    int p=e.getButton();
    if( x>allx+10 && y<10 && p==3){
      hntcnt++;
      if(hntcnt==2){
        hntcnt=0;
        hntfl=true;
        chofl=false;
        bfpl=bfx=bfy=0;
        cardcheck();
        playgame(gbf);
      }
    }
  }

  public void mouseMoved(MouseEvent e) { hntcnt=0;hntfl=false; }
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}

  /**
   * Works only while a press hit a card and nothing is selected. The first event builds the
   * background in imgdr, and every event redraws the moving cards over a copy of it in imgbf.
   */
  public void mouseDragged(MouseEvent e) {
    int x=e.getX()-zx;
    int y=e.getY()-zy;
    if(prspl>0 && !chofl){
      drx=x-distx;
      dry=y-disty;

    if(drgst){
      drgst=false;
      dragimgfx(gdr);
      if(prspl==1){
        if(tenum>0){ dragimgte(gdr); }
      }else if(prspl==2){
        int mai=ba[0][chox];
        if(dsfl){
          if(mai>0){ dragimgba(gdr); }
        }else{
          // When only top cards are face up, a drag starts only from the top card.
          if(choy==mai){ dragimgba(gdr); }
        }
      }
    }
    if(prspl==1){
      if(tenum>0){ dragamete(gbf); }
    }else if(prspl==2){
      int mai=ba[0][chox];
      if(dsfl){
        if(mai>0){ dragameba(gbf); }
      }else{
        if(choy==mai){ dragameba(gbf); }
      }
    }
    repaint();
    }
  }

/*
 **********************
 *      カード処理   *
 **********************
 */
  public boolean daiken(int num,int pl,int xx,boolean ff,int dp){
    boolean sfl = false;
    int star = 0;
    int cardst = 0;
    int stn = 0;			// 置く台札の列
    if(num>0){
      int nst = (num-1)/13;
      int ncd = (num-1)%13+1;
      if(dp<=0){
        for(int i=0;i<4;i++){
          star = di[1][i];
          if(star != 13){
            cardst = di[0][i];
            star += i+1;
            stn = i;
            if(star>13){ star -= 13; }
            if(ncd==star){
              if(!stfl){
                sfl = true; break;
              }else if(nst==cardst){
                sfl = true; break;
              }
            }
          }
        }
      }else{
        dp--;
        stn = dp;
        star = di[1][dp];
        if(star != 13){
          cardst = di[0][dp];
          star += dp+1;
          if(star>13){ star -= 13; }
          if(ncd==star){
            if(stfl){
              if(nst==cardst){ sfl = true; }
            }else{ sfl = true; }
          }
        }
      }
      if(sfl && ff){
        di[1][stn] = ncd;
        di[2][stn] = num;
        dinum++;
        di[0][stn] = nst;
        switch(pl){
          case 1:
            tenum--;
            te[tenum]=0;
            break;
          case 2:
            int mai=ba[0][xx];
            ba[mai][xx]=0;
            ba[0][xx]--;
            break;
        }
      }
    }
    return(sfl);
  }

  /**
   * Returns whether any move to an open foundation exists. It checks every stock card, every pile
   * top and, with bafl, cards that empty piles could dig out. With hntfl set, it also selects the
   * pile card to move first.
   */
  public boolean cardcheck(){
    boolean chkfl=false;
    int mai,bst,bcd,st,cd,num,cdu,j,k;
    mai=bst=bcd=st=cd=num=cdu=j=k=0;
    int bnum = 0;
    for(int i=0;i<4;i++){
      // bnum counts the empty piles, which limits how deep a buried card can be dug.
      if(ba[0][i]==0){ bnum++; }
    }
    scan:
    for(int i=0;i<4;i++){
      num=di[2][i];
      cd = (num-1)%13+1;
      st = (num-1)/13;
      if(cd!=13){
        cdu=cd+i+1;
        if(cdu>13){ cdu = cdu-13; }
        // Any stock card counts, since the stock can be dealt onto the piles to reach it.
        if(tenum>0){
          for(j=0;j<tenum;j++){
            num = te[j];
            bcd=(num-1)%13+1;
            if(bcd==cdu){
              if(!stfl){
                chkfl=true; break scan;
              }else{
                bst = (num-1)/13;
                if(st==bst){ chkfl=true; break scan; }
              }
            }
          }
        }
        for(j=0;j<4;j++){
          mai=ba[0][j];
          if(mai>0){
            num=ba[mai][j];
            bcd=(num-1)%13+1;
            if(bcd==cdu){
              if(!stfl){
                if(hntfl){
                  bfx=j; bfy=mai;
                  bfpl=2;
                  chofl=true;
                }
                chkfl=true; break scan;
              }else{
                bst = (num-1)/13;
                if(st==bst){
                  if(hntfl){
                    bfx=j; bfy=mai;
                    bfpl=2;
                    chofl=true;
                  }
                  chkfl=true; break scan;
                }
              }
            }
          }
        }
        if(bafl && bnum>0){
          for(j=0;j<4;j++){
            mai=ba[0][j];
            if(mai>1){
              // For example, 5 cards and 2 empty piles give fnum 3, so rows 4 and 3 are checked.
              int fnum=mai-bnum;
              if(fnum<1){ fnum=1; }
              if(mai <fnum){ continue; }
              for(k=mai;k>fnum;k--){
                // Index k-1 runs from mai-1 down to fnum, the cards that bnum empty piles can dig
                // out; the hint marks the top card ba[mai], the one to move first.
                num=ba[(k-1)][j];
                bcd=(num-1)%13+1;
                if(bcd==cdu){
                  if(!stfl){
                    if(hntfl){
                      bfx=j; bfy=mai;
                      bfpl=2;
                      chofl=true;
                    }
                    chkfl=true; break scan;
                  }else{
                    bst = (num-1)/13;
                    if(st==bst){
                      if(hntfl){
                        bfx=j; bfy=mai;
                        bfpl=2;
                        chofl=true;
                      }
                      chkfl=true; break scan;
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // A won game also reports true, so neither the redeal loop nor the no-moves message reacts to
    // it.
    if(!msgfl || dinum==52){ chkfl=true; }
    return(chkfl);
  }

	/**
	 * Walks up the containers to the enclosing Frame, which owns the settings dialog; it returns
	 * null when no Frame encloses the applet.
	 */
	public Frame getFrame() {
		Container parent = getParent();
		while( !(parent instanceof Frame) && parent != null )
			parent = parent.getParent();
		return (Frame)parent;
	}
}
