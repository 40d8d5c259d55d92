/*
 * Plays Simple Simon solitaire as an applet. A background thread loads a card sheet and a
 * card-back sheet, cuts them into per-card images and darkened copies, then deals 52 cards into
 * ten columns. The board lives in ba and is drawn by playgame into the off-screen image gbf; paint
 * composes gbf onto the framed gfix image and copies it to the screen. Mouse handlers turn clicks
 * and drags into moves, each checked by checkset and followed by sqncheck on both columns so the
 * run tops in sq and mv stay current. After every release, cardcheck decides whether a move
 * remains and endcheck recounts finished cards; a full finish restarts the thread to spell out the
 * congratulation text.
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
 * Card codes 1 to 52 encode the suit as (code-1)/13 and the rank 1 to 13 as (code-1)%13+1, so code
 * 14 is rank 1 of suit 1.
 */
public class splsimon extends Applet implements ActionListener,MouseListener,MouseMotionListener,Runnable {

	private static final long serialVersionUID = 1L;
	/**
	 * Indexed by card code 1 to 52 and filled in cardini; indexes 0 and 53 stay null.
	 */
	Image cardimg[]      = new Image[54];      //トランプファイル
	Image darkimg[]     = new Image[54];      //選択中にグレーになる画像
	/**
	 * Only the first backmax entries are cut, and there are at most 13.
	 */
	static Image backimg[]      = new Image[13];      //背景用トランプ
	Image cdimg;                          //イメージ用
	Image bkimg;                          //背景画像
	Image dkimg;                          //ダークイメージ用
	Graphics gfix;                        //画面固定用
	Graphics gbf;                         //カードなどを表示する場所
	Graphics gdr;                         //ドラッグ時のカードを表示する場所
	Image imgfix;                         //同Graphicsを組み合わせた
	Image imgbf;
	Image imgdr;
	MediaTracker mt;
	Thread th =null;
	/**
	 * Phase counter: 0 while the sheets load, 1 while the cut images load, 2 once play is ready,
	 * and 3 to 17 while the congratulation text is spelled out.
	 */
	int mtnum;

	/**
	 * Row 0 holds each column's card count; rows 1 to 30 hold card codes from top to bottom, with
	 * 0 meaning no card, so a column holds at most 30 cards.
	 */
	int ba[][]          = new int[31][10];  //カードのパターン
	/**
	 * sq and mv hold 1-based row numbers that sqncheck keeps current: 1 when the run reaches the
	 * column's first card, and 0 for an empty column.
	 */
	int sq[]            = new int[10];      //連続した数のカードの列の先頭
	int mv[]            = new int[10];      //連続した数、同じマークの列の先頭
	static int cdw;                       //カード全体の幅
	static int cdh;                       //カード全体の高さ
	static int backmax;                   //背景画像の枚数
	static int backnum;
	static boolean chngfl; 
static int bafl;      //空き列に置けるカード（1:Kのみ、2:何でも）
static int sqfl;      //重なってる場合、途中から違うマークを入れちゃっていい場合
static int stfl;      //重ねる時のマークの条件（3:マーク無視）
	static boolean msgfl;                //手詰まりのメッセージを出す場合
	int w;
	int h;
	int dinum;                            //片付いたカードの枚数
	/**
	 * Vertical room for the offsets of every card after the first in a column.
	 */
	int disth;
	/**
	 * Step between stacked cards, recomputed for each column before drawing or hit-testing.
	 */
	int dsh;
	/**
	 * How many cards fit at the normal step h; starts at 21 and is replaced in cardini.
	 */
	int dspm = 21;
	Button trybt;
	Button setbt;
	int bax;
	int bay;

	/**
	 * 1 when the last press hit a card or an empty slot; chox and choy record that spot, and choy
	 * stays 0 for an empty column.
	 */
	int prspl;
	int chox;
	int choy;
	/**
	 * Column and top row of the stack chosen by a click or suggested as a hint; meaningful only
	 * while chofl is true.
	 */
	int bfx;
	int bfy;
	/**
	 * True from a press until the first drag event renders the static drag background.
	 */
	boolean drgst;
	int drx;
	int dry;
	/**
	 * Offset of the pointer inside the grabbed card, so the dragged cards keep that offset.
	 */
	int distx;
	int disty;
	int dr1stx;
	int dr1sty;
	boolean dspfl;
	/**
	 * False while cardcheck finds no move, which makes the no-more-moves message appear.
	 */
	boolean finishfl;
boolean chofl;
	boolean hntfl;
	int hntcnt;
	/**
	 * Position of the table image inside the applet; mouse coordinates are shifted by these values
	 * before hit-testing.
	 */
	final int zx = 8;
	final int zy = 38;
	int allx;
	int ally;
	Font f1 = new Font("TimesRoman",Font.BOLD,30);
	String kans = "CONGRATULATION!";
	/**
	 * Pixel width of the congratulation text in f1, used to centre it.
	 */
	int kanlen = getFontMetrics(f1).stringWidth(kans);

	public void init(){
		setLayout(null);
		// The table image is the applet size less 8 pixels on each side horizontally and 61 pixels
		// vertically; paint places it at (zx, zy).
		allx = getSize().width - 16;
		ally = getSize().height - 61;
		setBackground(new Color(208,158,0));
		setForeground(Color.black);
		imgfix = createImage(getSize().width,getSize().height);
		gfix = imgfix.getGraphics();
// This second background colour is the one kept, and openwait, playgame and dragimgfx fill the
// table with getBackground(); dspset paints its frame colour itself.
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
		trybt.setBounds(50, 10, 60, 20);
		add(setbt = new Button("設　定"));
		setbt.setBounds(130, 10, 60, 20);
		trybt.addActionListener(this);
		setbt.addActionListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		mt = new MediaTracker(this);
		cdimg = getImage(getCodeBase(),"trump.gif");
// Both sheets share tracker ID 0, which run waits on before cutting cards.
mt.addImage(cdimg, 0);
        bkimg = getImage(getCodeBase(),"back.gif");
        mt.addImage(bkimg, 0);
		backnum = 1;
		// The frame, title and borders are drawn once into gfix; later painting only overwrites
		// the table area.
		dspset(gfix);
	}
//----------------------------------------------------------------------初期設定
	public void cardini(){
     	// A fresh tracker, so that run's wait on ID 1 covers only the images made here.
     	mt = new MediaTracker(this);
		ImageFilter filter = new DarkFilter();
        ImageProducer producer = new FilteredImageSource(cdimg.getSource(),filter);
        dkimg = createImage(producer);
        mt.addImage(dkimg, 1);
		int i,j,k;
        for ( i = 0 ; i < 4 ; i++ ) {
            for ( j = 0 ; j < 13 ; j++ ) {
                // The sheet has suits in rows and ranks in columns, so k is the card code and
                // (j*cdw, i*cdh) is the origin of its cell.
                k = i*13+j+1;
                cardimg[k] = createImage(
                        new FilteredImageSource(cdimg.getSource(),
                        new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
                darkimg[k] = createImage(
                        new FilteredImageSource(dkimg.getSource(),
                        new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
                mt.addImage(cardimg[k], 1);
                mt.addImage(darkimg[k], 1);
            }
        }
        for (i = 0 ; i < backmax ; i++) {
            backimg[i] = createImage(
                    new FilteredImageSource(bkimg.getSource(),
                    new CropImageFilter(i*cdw,0,cdw,cdh)));
            mt.addImage(backimg[i], 1);
        }
		// Layout follows the card size: for example, allx 800 and cdw 71 give a column gap w of
		// (800-710)/10 = 9 and a left margin bax of (800-710-81)/2 = 4.
		w = ((allx)-10*cdw)/10;
		// h is the vertical step between stacked cards, sized to fit dspm cards and clamped
		// between cdh/6.4 and cdh/5+1; with ally 600 and cdh 96, 494/20 = 24 is clamped to 20.
		h = ((ally)-cdh-10)/(dspm-1);
		if (h < (int)(cdh/6.4))
			h = (int)(cdh/6.4);
		else if (h > (cdh/5+1))
			h = cdh/5+1;
		// At that step, dspm becomes the count that actually fits, 494/20+1 = 25 in the example;
		// bay then sets the column top so the 25th card ends 10 pixels above the bottom
		// (600-96-480-10 = 14), and disth is 490.
		dspm = (ally-cdh-10)/h+1;
		bax = (allx-10*cdw-9*w)/2;
		bay = ally-cdh-(dspm-1)*h-10;
		disth = ally-bay-cdh;
		// Default rules: any card may go to an empty column, same-suit runs may be picked up, and
		// suit is ignored when stacking.
		bafl = 2;
		sqfl = 2;
		stfl = 3;
		restart();
	}
//----------------------------------------------------------------------やり直し
	public void restart(){
		int i;
		int j;
		for (i = 0 ; i < 10 ; i++) {
			for (j = 0 ; j < 31 ; j++)
				ba[j][i] = 0;
		}
		prspl = 0;
finishfl = true;
chofl = false;
 hntfl = false;
hntcnt = 0;
		// Resetting mtnum to 2 lets a later full finish start the animation again.
		mtnum = 2;
		dinum = 0;
		// Deals repeat until cardcheck reports at least one move; cardcheck always reports true
		// while msgfl is false.
		while(true)
		{
			cardset();
			if (cardcheck())
				break;
		}
	}
//----------------------------------------------------------------------カード
	public void cardset(){
		int[] rd = new int[52];
		int i,j,num,es;
		for ( i = 0 ; i < 52; i++)
			rd[i] = i+1;
		// Shuffle step: position i swaps with a random position from i to 51.
		for ( i = 0 ; i < 51 ; i++ ) {
			num = (int)(Math.random()*(52-i));
			es = rd[num+i];
			rd[num+i] = rd[i];
			rd[i] = es;
		}
 		num = 0;
		// Row i+1 gets cards in columns 0 to 9-i, so columns 0 to 2 receive 8 cards and each
		// column c from 3 on receives 10-c, 52 in all; the loop below stores those counts in row
		// 0.
		for (i = 0 ; i < 8 ; i++) {
			for (j = 0 ; j < 10-i ; j++) {
				ba[i+1][j] = rd[num];
				num++;
			}
		}
		for (i = 0 ; i < 10 ; i++) {
			if ( i < 3)
				ba[0][i] = 8;
			else
				ba[0][i] = 10 - i;

		}
		// Run tops and the finished count must match the new deal before cardcheck judges it.
		for ( i = 0 ; i < 10 ; i++)
				sqncheck(i);
		endcheck();
	}
//----------------------------------------------------------------------グラフィック描画
	public void paint(Graphics g){
		// update calls paint directly, skipping the default clear, and gbf is copied into the
		// framed image before that image is blitted.
		gfix.drawImage(imgbf,zx,zy,this);
		g.drawImage(imgfix,0,0,this);
	}
	public void update(Graphics g){
		paint(g);
	}
//-------------------------------------------------------------------------------動作
	public void start(){
		// Here the thread starts only during loading; the animation thread is started from
		// playgame.
		if ( th == null && mtnum < 2 ) {
			th = new Thread(this);
			th.start();
		}
		repaint();
	}
	public void stop(){
		// The thread reference is dropped only once loading has finished; run never checks th, so
		// a running thread completes anyway.
		if ( th != null && mtnum >= 2 )
			th = null;
	}
	public void destroy(){
		gfix.dispose();
		gbf.dispose();
		gdr.dispose();
		removeMouseListener(this);
		removeMouseMotionListener(this);
	}
	public void run(){
		int i;
		if (mtnum < 2) {
			dspfl = true;
			// checkID(0,true) also starts loading; the wait screen is redrawn every 500 ms.
			while (!mt.checkID(0,true)) {
				openwait(gbf);
				try {
					Thread.sleep(500);
				}
				catch (InterruptedException e){}
			}
			// The card sheet is 13 cards wide and 4 high; for example, a 922-pixel-wide sheet
			// gives (922+1)/13 = 71.
			cdw = (cdimg.getWidth(this)+1)/13;
			cdh = (cdimg.getHeight(this)+1)/4;
			// Number of card backs in the back sheet, capped to fit backimg.
			backmax = (bkimg.getWidth(this)+1)/cdw;
			if (backmax > 13)
				backmax = 13;
			openwait(gbf);
			mtnum = 1;
			cardini();
			while (!mt.checkID(1,true)) {
				openwait(gbf);
				try {
					Thread.sleep(500);
				}
				catch (InterruptedException e){}
			}
			// Play begins here, and stop clears th so a later finish can start a new thread.
			mtnum = 2;
			stop();
			playgame(gbf);
		}
		else if (mtnum == 2) {
			// Each step shows one more letter: mtnum 3 to 17 gives substrings of 1 to 15
			// characters, the whole text; kansei draws with the font and colour playgame set just
			// before starting the thread.
			for ( i = 0 ; i < 15 ; i++) {
				mtnum++;
				kansei(gbf);
				try {
					Thread.sleep(150);
				}
				catch (InterruptedException e){}
			}
			stop();
		}
	}
//----------------------------------------------------------------------待ち画面
	public void openwait(Graphics g){
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
        g.setColor(new Color(255,255,0));
		// dspfl toggles on each call, so the text appears only on every other call and blinks over
		// the cleared table.
		if (!dspfl)
			dspfl = true;
		else {
			dspfl = false;
			if (mtnum == 0)
				g.drawString("Loading .....",(allx-130)/2,(ally-120)/2);
			else
				g.drawString("Setting .....",(allx-130)/2,(ally-120)/2);
			}
		repaint();
	}
	public void kansei(Graphics g){
		g.drawString(kans.substring(0,mtnum-2),(allx-kanlen)/2,ally/2);
		repaint();
	}
//----------------------------------------------------------------------再描画
	public void dspset(Graphics g){
		g.setColor(new Color(208,158,0));
		g.fillRect(0,0,getSize().width,getSize().height);
		g.setColor(Color.black);
		g.drawRect(5,5,getSize().width-11,getSize().height-26);
		g.drawLine(5,35,allx+10,35);
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.drawString("S I M P L E  S I M O N",allx-485,30);
		g.setFont(new Font("TimesRoman",Font.PLAIN,12));
		g.drawString("Simple Simon  Ver1.1",15,ally+54);
		g.drawString("Copyright (c) 2007- Yuki  All rights reserved",allx-235,ally+54);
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
//----------------------------------------------------------------------再描画
	public void playgame(Graphics g){
		int i,j,prx,pry,mai;
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.PLAIN,10));
		// The remaining count is 52 minus the finished cards that endcheck counted.
		g.drawString("残り枚数："+(52-dinum),bax+4*(cdw+w)+cdw/2,bay-3);
        g.setColor(new Color(0,158,0));
		for ( i = 0 ; i < 10 ; i++) {
			mai = ba[0][i];
			prx = (bax+i*(cdw+w));
			if (mai > 0) {
				// A column longer than dspm is squeezed: with disth 490 and 30 cards, dsh =
				// 490/29+1 = 17.
				dsh = h;
				if (mai > dspm)
					dsh = disth/(mai-1)+1;
				// The chosen stack, from row bfy down, is drawn with darkened images to show the
				// selection or hint.
				if (chofl && bfx == i) {
					for ( j = 1 ; j <= mai ; j++) {
						pry = (bay+j*dsh-dsh);
						if (j >= bfy)
							g.drawImage(darkimg[ba[j][i]],prx,pry,this);
						else
							g.drawImage(cardimg[ba[j][i]],prx,pry,this);
					}
				}
				else {
					for ( j = 1 ; j <= mai ; j++) {
						pry = (bay+j*dsh-dsh);
						g.drawImage(cardimg[ba[j][i]],prx,pry,this);
					}
				}
			}
			else
				g.drawRect(prx,bay,cdw,cdh);
		}
		if (!finishfl) {
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman",Font.BOLD,14));
			g.drawString("これ以上、置けません。",bax+4*(cdw+w)+cdw/2,ally-10);
		}
// On a full finish during play (mtnum 2) the thread animates the text; afterwards mtnum is 17, so
// later redraws show the whole text at once.
if (dinum == 52) {
	g.setColor(Color.black);
	g.setFont(f1);
	if (mtnum == 2) {
		th = new Thread(this);
		th.start();
	}
	else
		g.drawString(kans,(allx-kanlen)/2,ally/2);
	finishfl = true;
}
		repaint();
	}
	/**
	 * Draws the static part of the drag view into gdr once per drag: cleared table, count and
	 * message.
	 */
	public void dragimgfx(Graphics g){
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.PLAIN,10));
		g.drawString("残り枚数："+(52-dinum),bax+4*(cdw+w)+cdw/2,bay-3);
		if (!finishfl) {
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman",Font.BOLD,14));
			g.drawString("これ以上、置けません。",bax+4*(cdw+w)+cdw/2,ally-10);
		}
	}
	/**
	 * Draws every column except the grabbed cards from row choy down; if the whole column is
	 * grabbed, an empty outline is left.
	 */
	public void dragimgba(Graphics g){
		int i,j,prx,pry,mai;
        g.setColor(new Color(0,158,0));
		for ( i = 0 ; i < 10 ; i++) {
			mai = ba[0][i];
			prx = (bax+i*(cdw+w));
			if (mai > 0) {
				dsh = h;
				if (mai > dspm)
					dsh = disth/(mai-1)+1;
				if (chox != i) {
					for ( j = 1 ; j <= mai ; j++) {
						pry = (bay+j*dsh-dsh);
						g.drawImage(cardimg[ba[j][i]],prx,pry,this);
					}
				}
				else {
					if (choy > 1) {
						for ( j = 1 ; j < choy ; j++) {
							pry = (bay+j*dsh-dsh);
							g.drawImage(cardimg[ba[j][i]],prx,pry,this);
						}
					}
					else
						g.drawRect(prx,bay,cdw,cdh);
				}
			}
			else
				g.drawRect(prx,bay,cdw,cdh);
		}
	}
	public void dragameba(Graphics g){
		// On each drag event the saved background is restored, then the grabbed cards are drawn at
		// the pointer with the source column's spacing.
		g.drawImage(imgdr,0,0,this);
		int mai = ba[0][chox];
		dsh = h;
		if (mai > dspm)
			dsh = disth/(mai-1)+1;
		for(int i = choy ; i <= mai; i++) {
			g.drawImage(cardimg[ba[i][chox]],drx,dry+(i-choy)*dsh,this);
		}
	}
//-------------------------------------------------------------------------イベント
	public void actionPerformed(ActionEvent e) {
		SetSsm setei;
		if(e.getSource() == trybt) {
			restart();
			playgame(gbf);
		}
		else if(e.getSource() == setbt) {
			chngfl = false;
			// The dialog is modal, so setVisible blocks until it closes; chngfl is cleared first,
			// and a true value read afterwards restarts the game.
			setei = new SetSsm(getFrame(),"設　　定　　変　　更",true);
			setei.setVisible(true);
			if(chngfl) {
				chngfl = false;
				restart();
				playgame(gbf);
			}
		}
	}
	public void mousePressed(MouseEvent e) {
		int x = e.getX() - zx;
		int y = e.getY() - zy;
		drgst = true;
		int i,j,sitenx,siteny,mai,taka;
		sitenx = 0;
		siteny = 0;
		prspl = 0;
		chox = 0;
		choy = 0;
		dr1stx = x;
		dr1sty = y;
		// Hit test: each card's band is dsh high except the last card's, which is a full card
		// height. With step 20 and bay 14, y 60 hits row 3 (54 to 74).
		for ( i = 0 ; i < 10 ; i++ ) {
			sitenx = bax+i*(cdw+w);
			if (x >= sitenx && x < sitenx + cdw) {
				mai = ba[0][i];
				if (mai > 0) {
					dsh = h;
					if (mai > dspm)
						dsh = disth/(mai-1)+1;
					for ( j = 1 ; j <= mai ; j++ ) {
						siteny = bay+j*dsh-dsh;
						taka = dsh;
						if ( j == mai )
							taka = cdh;
						if (y >= siteny && y < siteny + taka) {
							distx = x - sitenx;
							disty = y - siteny;
							chox = i;
							choy = j;
							prspl = 1;
 							return;
						}
					}
				}
				else if (y >= bay && y < bay+cdh) {
					chox = i;
					prspl = 1;
					return;
				}
			}
		}
	}
	public void mouseReleased(MouseEvent e) {
		int x = e.getX() - zx;
		int y = e.getY() - zy;
		int i,j,sitenx,siteny,num,mai,nxnum,bfnum,sa,taka;
		int canx = 0;
		int cany = 0;
		boolean fl;
		int rlspl = 0;
// Same hit test as in mousePressed, giving the drop column canx and row cany, which is 0 for an
// empty slot.
find:		for ( i = 0 ; i < 10 ; i++ ) {
			sitenx = bax+i*(cdw+w);
			if (x >= sitenx && x < sitenx + cdw)
			{
				mai = ba[0][i];
				if (mai > 0) {
					dsh = h;
					if (mai > dspm)
						dsh = disth/(mai-1)+1;
					for ( j=1 ; j <= mai ; j++) {
						siteny = bay+j*dsh-dsh;
						taka = dsh;
						if ( j == mai )
							taka = cdh;
						if (y >= siteny && y < siteny + taka) {
							canx = i;
							cany = j;
							rlspl = 1;
 							break find;
						}
					}
				}
				else if (y >= bay && y < bay+cdh) {
					canx = i;
					rlspl = 1;
					break;
				}
			}
		}
		// A release within 6 pixels of the press, on the same card, counts as a click; otherwise
		// it is a drag.
		sitenx = Math.abs(x-dr1stx);
		siteny = Math.abs(y-dr1sty);
		if ( sitenx < 7 && siteny < 7 && prspl > 0 && chox == canx && choy == cany) {
			// The first click selects a stack: the bottom card always, the top of the same-suit
			// run mv when sqfl is positive, and the top of the looser run sq only when sqfl is 1.
			if ( !chofl ) {
				mai = ba[0][canx];
				if (mai > 0) {
					if (mai == cany) {
						bfx = canx;
						bfy = cany;
chofl = true;
					}
					else if (sqfl > 0) {
						if (cany == mv[canx]) {
							bfx = chox;
							bfy = cany;
chofl = true;
						}
						else if (sqfl == 1 && cany == sq[canx]) {
							bfx = chox;
							bfy = cany;
chofl = true;
						}
					}
				}
			}
			else {
// The second click clears the selection. A click in another column moves rows bfy to the end onto
// it, provided the target accepts the top moved card and stays within 30 rows.
chofl = false;
				if (canx != bfx) {
					mai = ba[0][canx];
					num = ba[0][bfx];
					// With mai 0 this reads row 0, which is 0 for an empty column, so checkset
					// applies the empty-column rule.
					nxnum = ba[mai][canx];
					bfnum = ba[bfy][bfx];
					// Moving rows 5 to 8 of an 8-card column gives sa = 8-5+1 = 4.
					sa = num-bfy+1;
						if (checkset(nxnum,bfnum,0,false) && mai+sa <= 30) {
							for (i = 1 ; i <= sa ; i++) {
								ba[mai+i][canx] = ba[bfy+i-1][bfx];
								ba[bfy+i-1][bfx] = 0;
							}
							ba[0][canx] += sa;
							ba[0][bfx] -= sa;
							sqncheck(bfx);
							sqncheck(canx);
						}
				}
			}
		}
		else if ( prspl > 0 && canx != chox && rlspl > 0) {
			num = ba[0][chox];
			fl = false;
			if (num > 0) {
				if (num == choy)
					fl = true;
				else if (sqfl > 0) {
					if (choy == mv[chox])
						fl = true;
					else if (sqfl == 1 && choy == sq[chox])
						fl = true;
				}
				bfnum = ba[choy][chox];
				if (fl && bfnum > 0) {
					mai = ba[0][canx];
					nxnum = ba[mai][canx];
					sa = num-choy+1;
					if (checkset(nxnum,bfnum,0,false) && mai+sa <= 30) {
						for (i = 1 ; i <= sa ; i++) {
							ba[mai+i][canx] = ba[choy+i-1][chox];
							ba[choy+i-1][chox] = 0;
						}
						ba[0][canx] += sa;
						ba[0][chox] -= sa;
						sqncheck(chox);
						sqncheck(canx);
					}
				}
			}
		}
// After each release the move check and finished count are refreshed and the board is redrawn,
// which also erases the drag image.
finishfl = cardcheck();
endcheck();
		playgame(gbf);
	}
	public void mouseClicked(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		int p = e.getButton();
		// Right button in the strip above and to the right of the table, in raw applet
		// coordinates; a second such click with no movement in between turns the hint on.
		if (x > allx+10 && y < 10 && p == 3){
			hntcnt++;
			if (hntcnt == 2){
chofl = false;
bfx = 0;
				bfy = 0;
				hntcnt = 0;
				hntfl = true;
				// With hntfl set, cardcheck stores the source of the first move it finds in bfx
				// and bfy and sets chofl, so playgame darkens it.
				cardcheck();
				playgame(gbf);
			}
		}
	}
	public void mouseMoved(MouseEvent e){
// Any plain movement resets the click count and ends hint mode for later cardcheck calls.
hntcnt = 0;
 hntfl = false;
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	 public void mouseDragged(MouseEvent e) {
		int x = e.getX() - zx;
		int y = e.getY() - zy;
		// Dragging works only when the press hit a non-empty column and no click selection is
		// pending.
		if (prspl > 0 && !chofl && ba[0][chox] > 0) {
			drx = x - distx;
			dry = y - disty;
			if (drgst) {
				drgst = false;
				dragimgfx(gdr);
				dragimgba(gdr);
			}
			dragameba(gbf);
			repaint();
		}
    }
//--------------------------------------------------------------------------------確認をする
	public boolean checkset(int nn,int bn,int ud,boolean akfl) {
		boolean flg = false;
		boolean ofl = false;
		int nc,bc,bs,ns;
		if (bn > 0) {
			nc = ((nn-1)%13)+1;                  //nextcard カード(前or次）
			ns = (nn-1)/13;                      //nextst マーク(前or次）
			bc = ((bn-1)%13)+1;                  //beforecard カード（元）
			bs = (bn-1)/13;                      //beforest マーク（元）
			// For an empty target, bafl 1 accepts only rank 13, bafl 2 accepts anything, and any
			// other value accepts nothing.
			if (nn == 0) {
	switch (bafl) {
	  case 1:if (bc == 13) flg = true;
				 break;
	  case 2:flg = true;
        default:
				 break;
			}
			}
			else if (bc > 0) {
				switch (ud) {
		case 0:if (akfl && nc == 1) nc = 14;
				if (bc+1 == nc) ofl = true;
					break;
		case 1:if (akfl && nc == 13) nc = 0;
						if (bc-1 == nc) ofl = true;
					break;
				case 2:if (akfl && ((bc == 1 && nc == 13) ||
								(bc == 13 && nc == 1)))
							ofl = true;
						if (!ofl && (bc-1 == nc || bc+1 == nc)) ofl = true;
					break;
	          default:
				}
				if (ofl) {
	// Suit rule: 0 same suit, 1 suits of different parity, 2 same parity, 3 any suit.
	switch (stfl) {
				  case 0:if (bs == ns) flg = true;
					break;
				  case 1:if (bs%2 != ns%2) flg = true;
					break;
				  case 2:if (bs%2 == ns%2) flg = true;
					break;
				  case 3:flg = true;
					break;
		          default:
					}
				}
			}
		}
		return (flg);
	}
//-----------------------------------------------------------------------カード並び
	public void sqncheck(int x){
		int num = ba[0][x];
		sq[x] = 1;
		mv[x] = 1;
		// A single card is its own run, so both values stay at 1.
		if (num > 1) {
			int bfcd,bfst,nxcd,nxst,nxnum,bfnum;
			boolean fl;
			bfnum = ba[num][x];
			bfcd = ((bfnum-1)%13)+1;
			bfst = (bfnum-1)/13;
			int i;
			for (i = num-1 ; i > 0 ; i--) {
				nxnum = ba[i][x];
				nxcd = ((nxnum-1)%13)+1;
				nxst = (nxnum-1)/13;
				if (bfcd+1 != nxcd) {
					sq[x] = i+1;
 					break;
				}
				fl = false;
 				if (stfl == 0) {
					if (bfst == nxst)
						fl = true;
				}
				else if (stfl == 1) {
					if (bfst%2 != nxst%2)
						fl = true;
				}
				else if (stfl == 2) {
					if (bfst%2 == nxst%2)
						fl = true;
				}
				else if (stfl == 3) {
					fl = true;
				}
				if (!fl) {
					sq[x] = i+1;
 					break;
				}
				bfcd = nxcd;
				bfst = nxst;
			}
			bfnum = ba[num][x];
			bfcd = ((bfnum-1)%13)+1;
			bfst = (bfnum-1)/13;
			for (i = num-1 ; i > 0 ; i--) {
				nxnum = ba[i][x];
				nxcd = ((nxnum-1)%13)+1;
				nxst = (nxnum-1)/13;
				if (bfcd+1 != nxcd) {
					mv[x] = i+1;
 					return;
				}
				if (bfst != nxst) {
					mv[x] = i+1;
 					return;
				}
				bfcd = nxcd;
				bfst = nxst;
			}
		}
		else if (num == 0) {
			sq[x] = 0;
			mv[x] = 0;
		}
	}
//---------------------------------------------------------------------終了確認
	public void endcheck(){
		int i,j,mai,cnt,bfnum,bfcd,bfst,nxnum,nxcd,nxst;
		dinum = 0;
		for (i = 0 ; i < 10 ; i++) {
			mai = ba[0][i];
			cnt = 0;
			if (mai > 1) {
				for (j = 1 ; j < mai ; j++) {
					bfnum = ba[j][i];
					bfcd = ((bfnum-1)%13)+1;
					bfst = (bfnum-1)/13;
					nxnum = ba[j+1][i];
					nxcd = ((nxnum-1)%13)+1;
					nxst = (nxnum-1)/13;
					if ((bfcd == nxcd+1) && bfst == nxst) {
						cnt++;
					}
				}
			}
			if (cnt == 12 && mai == 13)
				cnt = 13;
			dinum += cnt;
		}
	}
//-----------------------------------------------------------------------次に進める確認
	public boolean cardcheck(){
		boolean chkfl = false;
		int bfnum,nxnum;
		int i,j,k,mai,num,bst,nst,bnum,nm,nn;
scanba:	for ( i = 0 ; i < 10 ; i++ ) {
			mai = ba[0][i];
			for ( j = 0 ; j < 10 ; j++ ) {
				if ( i != j) {
					num = ba[0][j];
					if (num > 0) {
						// For an empty target, mai is 0 and row 0 reads 0, so checkset applies the
						// empty-column rule.
						nxnum = ba[mai][i];
						bfnum = ba[num][j];
						if (checkset(nxnum,bfnum,0,false) && mai < 30 &&
										num == mv[j]) {
							bst = (bfnum-1)/13;
							nst = (nxnum-1)/13;
							if (bst == nst) {
								if (hntfl){
									bfx = j;
									bfy = num;
chofl = true;
								}
								chkfl = true;
								break scanba;
							}
							if (num <= 1) {
								if (hntfl){
									bfx = j;
									bfy = num;
chofl = true;
								}
								chkfl = true;
								break scanba;
							}
							bnum = ba[num-1][j];
							for (k = 0 ; k < 10 ; k++) {
								if ( i != k && j != k ) {
									nm = ba[0][k];
									if (nm > 0) {
										nn = ba[nm][k];
										if (checkset(nn,bnum,0,false) &&
																nm < 30) {
											if (hntfl){
												bfx = j;
												bfy = num;
												chofl = true;
											}
											chkfl = true;
											break scanba;
										}
									}
								}
							}
						}
						bfnum = ba[mv[j]][j];
						if (checkset(nxnum,bfnum,0,false)
										&& mai+num-mv[j] < 30
										&& mv[j] == sq[j]) {
							if (hntfl){
								bfx = j;
								bfy = mv[j];
								chofl = true;
							}
							chkfl = true;
							break scanba;
						}
						if (sqfl == 1) {
							bfnum = ba[sq[j]][j];
							if (checkset(nxnum,bfnum,0,false)
										&& mai+num-sq[j] < 30) {
								if (hntfl){
									bfx = j;
									bfy = sq[j];
 chofl = true;
								}
								chkfl = true;
								break scanba;
							}
						}
					}
				}
			}
		}
		// When nothing fits on a card, an empty column still counts as a move if some run does not
		// start at row 1, so that moving it uncovers a card; with bafl 1 the run must also begin
		// with rank 13.
		if (!chkfl && bafl > 0) {
	scanempty:	for ( i = 0 ; i < 10 ; i++ ) {
				mai = ba[0][i];
				if (mai == 0) {
if (bafl == 1) {
						for ( j = 0 ; j < 10 ; j++ ) {
							if ( i != j) {
									num = ba[0][j];
									if (num > 0) {
										if ( mv[j] > 1 ) {
											bfnum = ba[mv[j]][j];
											if (checkset(0,bfnum,0,false)) {
												if (hntfl){
													bfx = j;
													bfy = mv[j];
 chofl = true;
												}
												chkfl = true;
							 					break scanempty;
											}
										}
		if (sqfl == 1 && sq[j] > 1) {
							bfnum = ba[sq[j]][j];
											if (checkset(0,bfnum,0,false)) {
												if (hntfl){
													bfx = j;
													bfy = sq[j];
 chofl = true;
												}
												chkfl = true;
							 					break scanempty;
											}
										}
									}
							}
		}
}
else if (bafl == 2) {
						for ( j = 0 ; j < 10 ; j++ ) {
							if ( i != j) {
									num = ba[0][j];
									if (num > 0) {
										if ( mv[j] > 1 ) {
											if (hntfl){
												bfx = j;
												bfy = mv[j];
chofl = true;
											}
											chkfl = true;
						 					break scanempty;
										}
										else if (sqfl == 1 && sq[j] > 1) {
											if (hntfl){
												bfx = j;
												bfy = sq[j];
chofl = true;
											}
											chkfl = true;
						 					break scanempty;
										}
									}
							}
}
}
				}
			}
		}
		// With msgfl off, or once all cards are finished, the result is true, so the no-move
		// message never shows.
		if (!msgfl || dinum == 52)
			chkfl = true;
		return (chkfl);
	}

	/**
	 * Climbs the container chain to the enclosing Frame used as the dialog owner, returning null
	 * when none is found.
	 */
	public Frame getFrame() {
		Container parent = getParent();
		while((!(parent instanceof Frame)) && (parent!= null))
			parent = parent.getParent();
		return (Frame)parent;
	}
}
