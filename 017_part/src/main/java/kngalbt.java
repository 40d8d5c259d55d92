/*
 * Runs a solitaire card game as an applet. Cards are numbered 1 to 52, with rank (n-1)%13+1 and
 * suit (n-1)/13. The background thread first waits for two sprite sheets, cuts them into card
 * images and deals; after that it plays the completion animation. The deal lives in three arrays:
 * ba holds nine tableau columns, te holds the reserve and di holds four foundations. Mouse
 * handlers turn clicks and drags into moves that change those arrays, check them with checkset and
 * daiken, and then redraw everything into gbf through playgame. paint copies gbf into the framed
 * gfix image and shows that on screen.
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

public class kngalbt extends Applet implements ActionListener, MouseListener, MouseMotionListener, Runnable {

	private static final long serialVersionUID = 1L;

	/**
	 * Indexed by card number, so slots 1 to 52 are filled by cardini; darkimg holds the same crops
	 * taken from the DarkFilter copy and is drawn over selected cards.
	 */
	Image[] cardimg = new Image[54];
	Image[] darkimg = new Image[54];
	static Image[] backimg = new Image[13];
	Image cdimg, bkimg, dkimg;
	Graphics gfix, gbf, gdr;
	Image imgfix, imgbf, imgdr;
	MediaTracker mt;
	Thread th = null;
	int mtnum;
	/**
	 * Row 0 of each column holds its card count and rows 1 to 30 hold the cards, so a column can
	 * never hold more than 30 cards. Reading ba[count][col] on an empty column gives ba[0][col] =
	 * 0, which checkset treats as an empty target.
	 */
	int ba[][] = new int[31][9];
	/**
	 * Reserve cards, packed from index 0; tenum counts the live entries and the entries past it
	 * are zeroed.
	 */
	int te[] = new int[7];
	/**
	 * Per foundation i: di[0][i] is the suit, di[1][i] the top rank and di[2][i] the top card
	 * number; all three are 0 when the pile is empty.
	 */
	int di[][] = new int[3][4];
	/**
	 * sq[x] is the row where the ordered run at the bottom of column x begins: 0 if the column is
	 * empty, 1 if the whole column forms one run.
	 */
	int sq[] = new int[9];
	static int cdw, cdh, backmax, backnum;
	static boolean chngfl;
	/**
	 * Rule switches read by checkset and sqncheck: stfl is the suit rule, sqfl says whether runs
	 * may move, and bafl says what an empty column accepts. cardini sets them to 1, 0 and 2.
	 */
	static int stfl, sqfl, bafl;
	static boolean msgfl;
	int w, h, dinum, tenum, difst;
	Button trybt, setbt;
	/**
	 * Board positions of the tableau (bax,bay), reserve (tex,tey) and foundations (dix,diy). dspm
	 * is the number of cards a column can show at the normal step h before it gets compressed.
	 */
	int bax, bay, tex, tey, dix, diy, disth, dsh, dspm = 21;
	/**
	 * Set by mousePressed and compared with the release: prspl is the pressed area (1 reserve, 2
	 * tableau, 3 foundation), chox/choy is the pressed column or pile and row, and dr1stx/dr1sty
	 * is the press point.
	 */
	int chox, choy, prspl, dr1stx, dr1sty;
	boolean dspfl, finishfl, drgst;
	int drx, dry, distx, disty;
	boolean kanfl,chofl;
	int bfpl, bfx, bfy;
	boolean hntfl;
	int hntcnt;
	/**
	 * Offset of the board image inside the applet. Mouse coordinates have this subtracted before
	 * they are tested against the layout.
	 */
	final int zx=8, zy=38; 
	int allx, ally;
	Font f1 = new Font("TimesRoman", Font.BOLD, 30);
	String kans = "CONGRATULATION!";
	/**
	 * Pixel width of the completion text, used to centre it in kansei and playgame.
	 */
	int kanlen = getFontMetrics(f1).stringWidth(kans);


	//	初期設定

	public void init() {

		setLayout(null);
		// The board is 16 pixels narrower and 61 pixels shorter than the applet, leaving room for
		// the frame, the button bar and the footer that dspset draws.
		allx = getSize().width - 16;
		ally = getSize().height - 61;
		setBackground(new Color(208,158,0));
		setForeground(Color.black);
		imgfix = createImage(getSize().width, getSize().height);
		gfix = imgfix.getGraphics();
		// The green background set here is the one getBackground() returns later when the board is
		// cleared.
		setBackground(new Color(0, 128, 0));
		setForeground(Color.black);
		imgbf = createImage(allx, ally);
		gbf = imgbf.getGraphics();
		imgdr = createImage(allx, ally);
		gdr = imgdr.getGraphics();
		dspfl = true;
		mtnum = 0; msgfl = true;

		//	ボタンを作る

		add(trybt = new Button("開　始")); trybt.setBounds(50, 10, 60, 20);
		add(setbt = new Button("設　定")); setbt.setBounds(130, 10, 60, 20);
		trybt.addActionListener(this);
		setbt.addActionListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);

		//	画像をロード

		mt = new MediaTracker(this);

		// Both sheets are tracked under ID 0, and run waits on that ID before it measures the card
		// size.
		cdimg = getImage(getCodeBase(), "trump.gif");
		mt.addImage(cdimg, 0);

		bkimg = getImage(getCodeBase(), "back.gif");
		mt.addImage(bkimg, 0);

		backnum = 1;
		// The frame and title are drawn once into gfix; after this only the board image is
		// redrawn.
		dspset(gfix);
		difst = 1;
	}

	public void cardini() {

		//	画像の分割と明暗をつける

		mt = new MediaTracker(this);
		ImageFilter filter = new DarkFilter();    
		ImageProducer producer = new FilteredImageSource(cdimg.getSource(), filter);
		dkimg = createImage(producer);
		mt.addImage(dkimg, 1);

		// Row i of the sheet is suit i and column j is rank j+1. For example i=1, j=0 gives card
		// number 14.
		for(int i=0; i<4; i++) {
			for(int j=0; j<13; j++) {
				int k=i*13+j+1;
				cardimg[k] = createImage(new FilteredImageSource(cdimg.getSource(), new CropImageFilter(j*cdw, i*cdh, cdw,cdh)));
				darkimg[k] = createImage(new FilteredImageSource(dkimg.getSource(), new CropImageFilter(j*cdw, i*cdh, cdw,cdh)));
				mt.addImage(cardimg[k], 1);
				mt.addImage(darkimg[k], 1);
			}
		}

		// Cuts card-sized back images from the back sheet. backmax was capped at 13 in run to fit
		// backimg.
		for(int i=0; i<backmax; i++) {
			backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(), new CropImageFilter(i*cdw, 0, cdw,cdh)));
			mt.addImage(backimg[i], 1);
		}

		// w is the gap between ten card widths spread over 11 gaps. For example allx=700 and
		// cdw=60 give w=100/11=9. h is the vertical step between fanned cards.
		w= (allx-10*cdw)/11; h= (ally-(cdh*2)-10) / (dspm-1);
		// Clamps the step between cdh/6.4 and cdh/5+1. For cdh=96 that is 15 to 20.
		if( h < (int)(cdh/6.4) ) { h = (int)(cdh/6.4); } else if( h > cdh/5+1 ) { h = cdh/5+1; }
		// Recomputes how many cards fit at step h. With 298 free pixels and h=15: 298/15+1 = 20.
		dspm = ((ally-(cdh*2)-10) / h) + 1;

		bax=(allx-10*cdw-9*w)/2; diy=5;
		dix=bax+cdw+w; bay=diy+cdh+5;
		tex=bax+9*(cdw+w); tey=bay+(h*2);

		// Height left below the first card of a column; longer columns are squeezed into it.
		disth = ally-bay-cdh;

		sqfl=0; stfl=1; bafl=2;

		restart();
	}

	public void restart() {

		for(int i=0; i<31; i++) {
			for(int j=0; j<9; j++) {
				ba[i][j] = 0;
			}
		}
		for(int i=0; i<4; i++) {
			for(int j=0; j<3; j++) {
				di[j][i] = 0;
			}
		}
		for(int i=0; i<7; i++) { te[i] = 0; }
		tenum=7; dinum=0; chofl=false;
		bfpl=0; finishfl=true;
		kanfl=false; mtnum=2; hntfl=false; hntcnt=0;

		// Redeals until cardcheck finds at least one legal move, so a new game never starts
		// already blocked.
		do {
			cardset();
		} while( cardcheck() == false );
	}

	/**
	 * Must run after restart has zeroed ba, because only the dealt rows are written here.
	 */
	public void cardset() {				//	配札

		int[] rd = new int[52];

		for(int i=0; i<52; i++) {
			rd[i] = i+1;
		}

		// Fisher–Yates shuffle: each step swaps position i with a random position from i to 51.
		for(int i=0; i<51; i++) {
			int num =(int)(Math.random()*(52-i));
			int es = rd[num+i];
			rd[num+i] = rd[i];
			rd[i] = es;
		}

		int num = 0;
		// Column j receives j+1 cards, 45 in total for rows 1 to j+1, and row 0 gets the matching
		// counts. The 7 cards left go to the reserve.
		for(int i=0; i<9; i++) {
			for(int j=i; j<9; j++) {
				ba[i+1][j] = rd[num];
				num++;
			}
			ba[0][i]= i+1;
		}

		for(int i=0; i<7; i++) {
			te[i] = rd[num];
			num++;
		}

		for(int i=0; i<9; i++) {
			sqncheck(i);
		}
	}

	/**
	 * Composes off-screen: the board goes into the framed image at (zx,zy), then the whole image
	 * is drawn in one call.
	 */
	public void paint(Graphics g) {

		//	バックグラウンドに描く

		gfix.drawImage(imgbf, zx, zy, this);

		g.drawImage( imgfix , 0 , 0 , this );
	}



	/**
	 * Skips the default clearing of the background, so each frame is drawn with no blank step in
	 * between.
	 */
	public void update(Graphics g) { paint(g); }

	//	スレッドのスタート

	public void start() {
		// Starts the thread only while loading (mtnum<2). The completion animation instead starts
		// its own thread from playgame.
		if(th == null && mtnum < 2) {
			th = new Thread(this);
			th.start();
		}
		repaint();
	}

	//	スレッドのストップ

	public void stop() { if(th != null && mtnum >= 2) { th = null; } }



	//	アプレット終了のとき

	public void destroy() {

		gfix.dispose();
		gbf.dispose();
		gdr.dispose();
		removeMouseListener(this);
		removeMouseMotionListener(this);
	}

	//	スレッドの処理

	public void run() {

		// mtnum selects the job: below 2 it loads images, and at exactly 2 it runs the completion
		// animation.
		if( mtnum < 2 ) {
			dspfl = true;
			while( mt.checkID(0, true) == false ) {
				openwait(gbf);
				try { Thread.sleep(500); } catch( InterruptedException e ) {}
			}
			// Each sheet is 13 cards wide and 4 high. The +1 lets a width one pixel short still
			// divide into whole cards.
			cdw = (cdimg.getWidth(this)+1)/13;
			cdh = (cdimg.getHeight(this)+1)/4;
			backmax = (bkimg.getWidth(this)+1)/cdw;
			if(backmax>13) { backmax=13; }

			// mtnum 1 changes the waiting message from loading to setting.
			mtnum = 1;
			openwait(gbf);
			cardini();

			while( mt.checkID(1, true) == false ) {
				openwait(gbf);
				try { Thread.sleep(500); } catch( InterruptedException e ) {}
			}
			// Setting mtnum to 2 before stop() lets stop clear th and marks loading as done for
			// start.
			mtnum = 2;
			stop();
			playgame(gbf);
		} else if( mtnum == 2 ) {
			// Raises mtnum from 3 to 17, so kansei shows 1 to 15 characters of the text. mtnum
			// stays at 17, so a later playgame draws the full text instead of starting another
			// thread.
			for( int i=0; i<15; i++ ) {
				mtnum = mtnum+1;
				kansei(gbf);
				try { Thread.sleep(150); } catch( InterruptedException e ) {}
			}
			stop();
		}
	}

	//	開始まで待つ所の制御

	public void openwait(Graphics g) {

		// Called every 500 ms while waiting. Because dspfl flips on each call, the message is
		// drawn only on every other call and so blinks.
		g.setColor(getBackground());
		g.fillRect(0, 0, allx, ally);
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.setColor(new Color(255, 255, 0));

		if(!dspfl) { dspfl = true; }
		else {
			dspfl = false;
			if(mtnum==0) { g.drawString("Loading .....", (allx-130)/2, (ally-120)/2); }
			else { g.drawString("Setting .....", (allx-130)/2, (ally-120)/2); }
		}
		repaint();
	}

	//	Complete時の表示

	public void kansei(Graphics g) {

		// mtnum-2 is the number of characters to show. For example mtnum 5 shows "CON".
		g.drawString(kans.substring(0,mtnum-2), (allx-kanlen)/2, ally/2);
		repaint();
	}


	//	メニューバーを描く

	public void dspset(Graphics g) {

		//	メイン画面を描く

		g.setColor(new Color(208,158,0)); g.fillRect(0, 0, getSize().width, getSize().height);

		g.setColor(Color.black);
		g.drawRect(5, 5, getSize().width-11, getSize().height-26);
		g.drawLine(5, 35, allx+10, 35);

		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.drawString("K I N G  A L B E R T", allx-485, 30);
		g.setFont(new Font("TimesRoman", Font.PLAIN, 12));
		g.drawString("KING ALBERT  Ver1.2", 15, ally+54);
		g.drawString("Copyright (c) 2003- Kaede  All rights reserved", allx-235, ally+54);

		g.setColor(new Color(0,96,0));
		g.drawLine(6, 36, allx+9, 36);
		g.drawLine(6, 37, allx+8, 37);
		g.drawLine(6, 38, 6, ally+39);
		g.drawLine(7, 38, 7, ally+38);
		g.setColor(new Color(0,158,0));
		g.drawLine(allx+9, 37, allx+9, ally+39);
		g.drawLine(allx+8, 38, allx+8, ally+39);
		g.drawLine(8, ally+38, allx+7, ally+38);
		g.drawLine(7, ally+39, allx+7, ally+39);
	}

	//	ゲーム画面の表示

	public void playgame(Graphics g) {

		// Redraws the whole board from the arrays into g; the mouse handlers call this after every
		// state change.
		g.setColor(getBackground());
		g.fillRect(0, 0, allx, ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman", Font.BOLD, 14));
		g.drawString("残り枚数：" + (52-dinum),tex -cdw/2, diy+20);

		//	ダイアモンド

		g.setColor(new Color(0,158,0));
		int prx;
		for(int i=0; i<4; i++) {
			prx = (dix +(i*((cdw+w)*2)));
			if(di[2][i] == 0 ) { g.drawRect(prx, diy, cdw, cdh); }
			else { g.drawImage(cardimg[di[2][i]], prx, diy, this); }
		}

		//	てづる

		if(tenum!=0) { for(int i=0; i<tenum; i++) { g.drawImage(cardimg[te[i]], tex, tey+(i*h), this); }
		// Reserve selection: bfy is 1-based, so te[bfy-1] is drawn darkened at its fanned
		// position.
		if(bfpl==1) { g.drawImage(darkimg[te[bfy-1]], tex, tey+(bfy*h)-h, this); }
		} else { g.drawRect(tex, tey, cdw, cdh); }

		//	バック

		int pry, mai;
		for(int i=0; i<9; i++) {
			prx = (bax +(i*(cdw+w)));
			mai = ba[0][i];
			if(mai>0) {
				dsh=h;
				// Squeezes a long column into disth. For example disth=400 and 25 cards give a
				// step of 400/24+1 = 17.
				if(mai>dspm) { dsh=(disth/(mai-1))+1; }
				// When a column is selected, row bfy and every card below it are drawn darkened to
				// show the selected run.
				if(bfpl==2  && bfx==i) {
					for(int j=1; j<=mai; j++ ) {
						pry = (bay+(j*dsh))-dsh;
						if( j >= bfy ) { g.drawImage(darkimg[ba[j][i]], prx, pry, this); }
						else { g.drawImage(cardimg[ba[j][i]], prx, pry, this); }
					}
				} else {
					for(int j=1; j<=mai; j++ ) {
						pry = (bay+(j*dsh))-dsh;
						g.drawImage(cardimg[ba[j][i]], prx, pry, this);
					}
				}
			} else { g.drawRect(prx, bay, cdw, cdh); }
		}

		//	ドローカードが移動できないとき

		if(!finishfl) {
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman", Font.BOLD, 14));
			g.drawString("これ以上、", tex -cdw/2, diy+50);
			g.drawString("置けません。", tex -cdw/2, diy+80);
		}

		//	コンプリート処理

		if(dinum==52) {
			g.setColor(Color.black);
			g.setFont(f1);
			// The first completion after a deal (mtnum 2) starts the animation thread; once the
			// animation has run, the text is drawn directly.
			if(mtnum==2) { th = new Thread(this); th.start(); } else { g.drawString(kans, (allx-kanlen)/2, ally/2); }
			finishfl=true;
		}
		repaint();
	}

	//	片方のバッファへドローカードの表示

	public void dragimgfx(Graphics g) {

		// Together with one of dragimgte, dragimgba or dragimgdi, this builds a still background
		// with the dragged cards left out. mouseDragged draws it once into gdr.
		g.setColor(getBackground());
		g.fillRect(0, 0, allx, ally);
		g.setColor(Color.black);

		g.setFont(new Font("TimesRoman", Font.BOLD, 14));
		g.drawString("残り枚数：" + (52-dinum),tex -cdw/2, diy+20);

		//	ドローカードが移動できないとき

		if(!finishfl) {
			g.setColor(Color.red);
			g.drawString("これ以上、", tex -cdw/2, diy+50);
			g.drawString("置けません。", tex -cdw/2, diy+80);
		}
	}

	//	バッファへ残りのバック画像の表示

	public void dragimgba(Graphics g) {

		g.setColor(new Color(0,158,0));
		int prx;
		for(int i=0; i<4; i++) {
			prx = (dix +(i*((cdw+w)*2)));
			if(di[2][i] == 0) { g.drawRect(prx, diy, cdw, cdh); }
			else { g.drawImage(cardimg[di[2][i]], prx, diy, this); }
		}

		if(tenum!=0) { for(int i=0; i<tenum; i++) { g.drawImage(cardimg[te[i]], tex, tey+(i*h), this); }
		} else { g.drawRect(tex, tey, cdw, cdh); }

		int pry, mai;
		for(int i=0; i<9; i++) {
			prx = (bax +(i*(cdw+w)));
			mai = ba[0][i];
			if(mai>0) {
				dsh=h;
				if(mai>dspm) { dsh=(disth/(mai-1))+1; }
				// In the column being dragged from, only rows above choy are drawn. An outline is
				// drawn instead when nothing would be left.
				if(chox != i) {
					for(int j=1; j<=mai; j++ ) {
						pry = (bay+(j*dsh))-dsh;
						g.drawImage(cardimg[ba[j][i]], prx, pry, this);
					}
				} else {
					// If the drag takes the whole column, the empty column outline is shown.
					if((mai==1) || (choy==1)) { g.drawRect(prx, bay,cdw,cdh); }
					else {
						for(int j=1; j<choy; j++ ) {
							pry = (bay+(j*dsh))-dsh;
							g.drawImage(cardimg[ba[j][i]], prx, pry, this);
						}
					}
				}
			} else { g.drawRect(prx, bay, cdw, cdh); }
		}
	}

	//	バッファへドローカードとテづる再表示

	public void dragimgte(Graphics g) {

		g.setColor(new Color(0,158,0));
		int prx;
		for(int i=0; i<4; i++) {
			prx = (dix +(i*((cdw+w)*2)));
			if(di[2][i] == 0) { g.drawRect(prx, diy, cdw, cdh); }
			else { g.drawImage(cardimg[di[2][i]], prx, diy, this); }
		}

		// Leaves out the dragged reserve card, te[choy-1]. When it is the only reserve card, the
		// empty outline is drawn.
		if(tenum!=1) { for(int i=0; i<tenum; i++) {
			if(i != choy-1) { g.drawImage(cardimg[te[i]], tex, tey+(i*h), this); }
		} } else { g.drawRect(tex, tey, cdw, cdh); }

		int pry, mai;
		for(int i=0; i<9; i++) {
			prx = (bax +(i*(cdw+w)));
			mai = ba[0][i];
			if(mai>0) {
				dsh=h;
				if(mai>dspm) { dsh=(disth/(mai-1))+1; }
				for(int j=1; j<=mai; j++ ) {
					pry = (bay+(j*dsh))-dsh;
					g.drawImage(cardimg[ba[j][i]], prx, pry, this);
				}
			} else { g.drawRect(prx, bay, cdw, cdh); }
		}
	}

	//	バッファへドローカードと移動される所を表示

	public void dragimgdi(Graphics g) {
		g.setColor(new Color(0,158,0));
		int prx;
		for(int i=0; i<4; i++) {
			prx = (dix +(i*((cdw+w)*2)));
			// The dragged foundation shows the card under its top one, which is card number
			// di[2]-1, or an outline if only one card is on the pile.
			if(chox==i) {
				if(di[1][i]==1) { g.drawRect(prx, diy, cdw, cdh); }
				else { g.drawImage(cardimg[di[2][i]-1], prx, diy, this); }
			} else {
				if(di[2][i] == 0) { g.drawRect(prx, diy, cdw, cdh); }
				else { g.drawImage(cardimg[di[2][i]], prx, diy, this); }
			}
		}

		if(tenum!=0) { for(int i=0; i<tenum; i++) { g.drawImage(cardimg[te[i]], tex, tey+(i*h), this); }
		} else { g.drawRect(tex, tey, cdw, cdh); }

		int pry, mai;
		for(int i=0; i<9; i++) {
			prx = (bax +(i*(cdw+w)));
			mai = ba[0][i];
			if(mai>0) {
				dsh=h;
				if(mai>dspm) { dsh=(disth/(mai-1))+1; }
				for(int j=1; j<=mai; j++ ) {
					pry = (bay+(j*dsh))-dsh;
					g.drawImage(cardimg[ba[j][i]], prx, pry, this);
				}
			} else { g.drawRect(prx, bay, cdw, cdh); }
		}
	}

	//	ドローカードを移動する

	public void dragameba(Graphics g) {

		// Each drag event redraws the saved background, then the dragged cards at the pointer
		// minus the grab offset.
		g.drawImage(imgdr, 0, 0, this);
		int mai = ba[0][chox];

		dsh=h;
		if(mai>dspm) { dsh=(disth/(mai-1))+1; }
		// Draws rows choy to the bottom of the column, spaced by the same step the column uses on
		// the board.
		for(int i=choy; i<=mai; i++) { g.drawImage(cardimg[ba[i][chox]], drx, dry+(i-choy)*dsh, this); }
	}

	public void dragamete(Graphics g) {

		g.drawImage(imgdr, 0, 0, this);
		g.drawImage(cardimg[te[choy-1]], drx, dry, this);
	}

	public void dragamedi(Graphics g) {

		g.drawImage(imgdr, 0, 0, this);
		g.drawImage(cardimg[di[2][chox]], drx, dry, this);

	}

	//	ボタンクリック処理

	public void actionPerformed(ActionEvent e) {

		// The start button deals a new game; the settings button restarts only if chngfl was set
		// while the SetScp window was shown.
		if(e.getSource() == trybt) {
			restart();
			playgame(gbf);
		} else if(e.getSource() == setbt) {
			chngfl=false;
			SetScp setei = new SetScp(getFrame(),"設　　定　　変　　更",true);
			setei.setVisible(true);
			if(chngfl==true) {
				chngfl=false;
				restart();
				playgame(gbf);
			}
		}
	}

	//	マウス処理

	public void mousePressed(MouseEvent e) {

		// Works in board coordinates. Only prspl>0 marks a press that counts, and choy stays 0 if
		// no card row was hit.
		int x,y,sitenx,siteny,taka,mai;
		x=e.getX()-zx; y=e.getY()-zy;
		drgst=true; sitenx=0; siteny=0; chox=0; choy=0; prspl=0; dr1stx=x; dr1sty=y;
		hntfl=false;

		// The reserve is fanned downward by h per card, and the last card shows full height. For
		// example tenum=7, h=15 and cdh=90 give a hit range from tey to tey+180.
		if(x>=tex && x<=tex+cdw && y>=tey && y<=tey+cdh+(tenum*h)-h) {

			//	てづる処理

			if(tenum>0) {
				for(int i=0; i<tenum; i++) {
					siteny=tey+(i*h);
					if(i==tenum-1) { taka=cdh; } else { taka=h; }
					if(y>=siteny && y<=siteny+taka) {
						prspl=1; choy=i+1;
						distx = x-tex; disty = y-siteny;
					}
				}
			}

		} else if(x>=bax && x<=bax+(cdw*9)+(w*8) && y>=bay && y<=bay+(20*h)+cdh) {

			//	バック処理

			for(int i=0; i<9; i++) {
				// Column i starts at bax+i*(cdw+w), and clicks in the gaps between columns match
				// no column.
				sitenx = bax+(i*(cdw+w));
				if(x>=sitenx && x<=sitenx+cdw) {
					mai = ba[0][i];
					chox=i;
					if(mai==0) {
						if(y>=bay && y<=bay+cdh) {
							prspl=2;
							distx = x-sitenx; disty = y-bay;
							break;
						}
					} else if(mai==1) {
						if(y>=bay && y<=bay+cdh) {
							prspl=2; choy=mai;
							distx = x-sitenx; disty = y-bay;
							break;
						}
					} else if(mai>1) {
						dsh=h;
						if(mai>dspm) { dsh=(disth/(mai-1))+1; }
						// Whether the press is on the column at all: from its top to the bottom of
						// its last, full-height card.
						if(y>=bay && y<=bay+(mai*dsh)-dsh+cdh) {
							distx = x-sitenx;
							if(y>=bay+(mai*dsh)-dsh) {
								prspl=2; choy=mai;
								disty = y-(bay+(mai*dsh)-dsh);
								break;
							}
							// Only rows at or below sq[chox], inside the bottom run, can be picked
							// up. The return ends the search once a row is found.
							for(int j=1; j<mai; j++) {
								siteny = bay+(j*dsh)-dsh;
								if(y>=siteny && y<siteny+dsh) {
									if(j>=sq[chox]) {
										choy=j;
										disty = y-siteny;
										prspl=2;
										return;
									}
								}
							}
						}
					}
				}
			}
		} else if(x>dix && x<=dix+(6*(cdw+w))+cdw && y>diy && y<=diy+cdh) {

			//	ダイヤ処理

			for(int i=0; i<4; i++) {
				// Foundations are placed over every second column, so they are 2*(cdw+w) apart.
				sitenx = dix+(i*2*(cdw+w));
				if(x>=sitenx && x<=sitenx+cdw) {
					chox=i; prspl=3;
					distx = x-sitenx; disty = y-diy;
					break;
				}
			}
		}
	}

	public void mouseReleased(MouseEvent e) {

		int rlspl,x,y,sitenx,siteny,taka,mai,num,canx,cany;
		x=e.getX()-zx; y=e.getY()-zy;
		rlspl=0; canx=0; cany=0;

		// Finds the release target with the same hit tests as mousePressed, storing the result in
		// rlspl, canx and cany.
		if(x>=tex && x<=tex+cdw && y>=tey && y<=tey+cdh+(tenum*h)-h) {

			//	てづる処理

			if(tenum>0) {
				for(int i=0; i<tenum; i++) {
					siteny=tey+(i*h);
					if(i==tenum-1) { taka=cdh; } else { taka=h; }
					if(y>=siteny && y<=siteny+taka) {
						rlspl=1; cany=i+1;
					}
				}
			}

		} else if(x>=bax && x<=bax+(cdw*9)+(w*8) && y>=bay && y<=bay+(20*h)+cdh) {

			//	バック処理

			find:
			for(int i=0; i<9; i++) {
				sitenx = bax+(i*(cdw+w));
				if(x>=sitenx && x<=sitenx+cdw) {
					mai = ba[0][i];
					canx=i;
					if(mai==0) {
						if(y>=bay && y<=bay+cdh) {
							cany=0; rlspl=2;
							break;
						}
					} else if(mai==1) {
						if(y>=bay && y<=bay+cdh) {
							rlspl=2; cany=mai;
							break;
						}
					} else if(mai>1) {
						dsh=h;
						if(mai>dspm) { dsh=(disth/(mai-1))+1; }
						if(y>=bay && y<=bay+(mai*dsh)-dsh+cdh) {
							if(y>=bay+(mai*dsh)-dsh) {
								rlspl=2; cany=mai;
								break;
							}
							for(int j=1; j<mai; j++) {
								siteny = bay+(j*dsh)-dsh;
								if(y>=siteny && y<siteny+dsh) {
									if(j>=sq[canx]) {
										cany=j; rlspl=2;
										break find;
									}
								}
							}
						}
					}
				}
			}
		} else if(x>dix && x<=dix+(6*(cdw+w))+cdw && y>diy && y<=diy+cdh) {

			//	ダイヤ処理

			for(int i=0; i<4; i++) {
				sitenx = dix+(i*2*(cdw+w));
				if(x>=sitenx && x<=sitenx+cdw) {
					rlspl=3; canx=i;
					break;
				}
			}
		}

		// A release within 6 pixels of the press, on the same place, counts as a click; anything
		// else counts as a drag.
		sitenx = Math.abs(x-dr1stx);
		siteny = Math.abs(y-dr1sty);

		// Click handling. With nothing selected, a click first tries to send the card to a
		// foundation and selects it if that fails. With a card selected, the click is the move
		// target and the selection is then cleared.
		if((sitenx < 7 && siteny < 7) && (prspl==rlspl) && prspl>0 && chox==canx && choy==cany) {
			if(chofl==false) {
				switch( rlspl ) {
				case 1:
					if(tenum>0) {
						num = te[cany-1];
						if( daiken(num, 1, cany, true ,0) == false ) { chofl=true; bfy=cany; bfpl=1; }
					}
					break;
				case 2:
					mai = ba[0][canx];
					if(mai>0) {
						// The bottom card is sent to a foundation if it can go. For a card higher
						// in the column, sqfl 1 lets only the run's first card be selected, sqfl 2
						// any card within the run, and 0 none.
						if(mai == cany) {
							if(daiken(ba[cany][canx], 2 , canx , true , 0 ) == false ) { bfx=canx; bfy=cany; chofl=true; bfpl=2; }
						} else if( sqfl == 1 ) {
							if( sq[canx] == cany ) { chofl=true; bfpl=2; bfx=canx; bfy=cany; }
						} else if( sqfl == 2 ) { if( cany >= sq[canx] ) { chofl=true; bfpl=2; bfx=canx; bfy=cany; } }
					}
					break;
				case 3:
					bfx=canx;
					chofl=true; bfpl=3;
					break;
				}
			} else {
				int nxnum,bfnum;
				switch( rlspl ) {
				case 2:
					mai=ba[0][canx];
					// On an empty column mai is 0, so nxnum is ba[0][canx] = 0, which selects
					// checkset's empty-column rule.
					nxnum = ba[mai][canx];
					switch( bfpl ) {
					case 1:
						bfnum = te[bfy-1];
						if( checkset( nxnum, bfnum, 0, false ) == true ) {
							// A column already holding 30 cards takes nothing more, because ba has
							// only 30 card rows.
							if(mai<30) {
								ba[mai+1][canx] = bfnum;
								ba[0][canx]=ba[0][canx]+1;
								if(mai==0) { sq[canx]=1; }
								if(bfy!=tenum) { for(int i=bfy-1; i<tenum-1; i++) { te[i]=te[i+1]; } }
								te[tenum-1]= 0; tenum=tenum-1;
							}
						}
						break;
					case 2:
						if(bfx!=canx) {
							num = ba[0][bfx];
							bfnum = ba[bfy][bfx];
							if(num>0 && checkset( nxnum, bfnum, 0, false ) == true ) {
								// Moving rows bfy to num keeps the total within 30 rows. For
								// example mai=4, num=6 and bfy=4 move 3 cards into rows 5 to 7;
								// the target count becomes 7 and the source count 3.
								if(mai+num-bfy+1<=30) {
									for(int i=bfy; i<=num; i++) {
										ba[mai+i-bfy+1][canx] = ba[i][bfx];
										ba[i][bfx] = 0;
									}
									// The run start in the source column is found again only when
									// the moved cards began at sq.
									ba[0][canx]=mai+num-bfy+1; ba[0][bfx]=bfy-1;
									if(sq[bfx]==bfy) { sqncheck(bfx); }
									if(mai==0) { sq[canx]=1; }
								}
							}
						}
						break;
					case 3:
						bfnum = di[2][bfx];
						if(checkset(nxnum, bfnum, 3, false) ==true ) {
							if(mai<30) {
								ba[mai+1][canx] = bfnum;
								ba[0][canx]=ba[0][canx]+1;
								if(mai==0) { sq[canx]=1; }
								if(di[1][bfx]==1) { di[0][bfx]=0; di[1][bfx]=0; di[2][bfx]=0; } else { di[1][bfx]=di[1][bfx]-1; di[2][bfx]=di[2][bfx]-1; }
								dinum=dinum-1;
							}
						}
						break;
					}
					break;
				case 3:
					switch( bfpl ) {
					case 1:
						// canx+1 makes daiken test only the foundation that was clicked, instead
						// of searching all four.
						daiken( te[bfy-1], 1, bfy, true, canx+1 );
						break;
					case 2:
						num = ba[0][bfx];
						if( num == bfy ) { daiken( ba[bfy][bfx], 2, bfx, true, canx+1 ); }
						break;
					case 3:
						daiken( di[2][bfx], 3, bfx, true, canx+1 );
					}
					break;
				}
				chofl=false; bfpl=0;
			}

		} else if(prspl>0) {

			// Drag-and-drop handling. It makes the same moves as clicking with a selection, but
			// reads the source from prspl, chox and choy, and checks that the source slot still
			// holds a card.
			int nxnum,bfnum;
			switch (rlspl) {
			case 2:
				mai = ba[0][canx];
				nxnum = ba[mai][canx];
				switch( prspl ) {
				case 1:
					bfnum = te[choy-1];
					if( bfnum > 0 ) {
						if( checkset( nxnum, bfnum, 0, false ) == true ) {
							if(mai<30) {
								ba[mai+1][canx] = bfnum;
								ba[0][canx]=ba[0][canx]+1;
								if(mai==0) { sq[canx]=1; }
								if(choy!=tenum) { for(int i=choy-1; i<tenum-1; i++) { te[i]=te[i+1]; } te[tenum-1]= 0; } else { te[choy-1]= 0; }
								tenum=tenum-1;
							}
						}
					}
					break;
				case 2:
					num = ba[0][chox];
					if(chox != canx && num>0) {
						boolean okfl=false;
						// A run can be dragged if it is the bottom card, or if it passes the same
						// sqfl rule as selection by clicking.
						if(choy == num) {  okfl=true;
						} else if( sqfl == 1 ) {
							if( sq[chox] == choy ) { okfl=true; }
						} else if( sqfl == 2 ) { if( choy >= sq[chox] ) { okfl=true; } }
						bfnum = ba[choy][chox];
						if(okfl==true && bfnum>0 && checkset(nxnum, bfnum, 0, false)==true) {
							if(mai+num-choy+1<=30) {
								for(int i=choy; i<=num; i++) {
									ba[mai+i-choy+1][canx] = ba[i][chox];
									ba[i][chox] = 0;
								}
								ba[0][canx]=mai+num-choy+1; ba[0][chox]=choy-1;
								if(sq[chox]==choy) { sqncheck(chox);
								}
								if(mai==0) { sq[canx]=1; }
							}
						}
					}
					break;
				case 3:
					bfnum = di[2][chox];
					if(bfnum>0 && checkset( nxnum, bfnum, 3, false)==true) {
						if(mai<30) {
							ba[mai+1][canx] = bfnum;
							ba[0][canx]=ba[0][canx]+1;
							if(mai==0) { sq[canx]=1; }
							if(di[1][chox]==1) { di[0][chox]=0; di[1][chox]=0; di[2][chox]=0; } else { di[1][chox]=di[1][chox]-1; di[2][chox]=di[2][chox]-1; }
							dinum=dinum-1;
						}
					}
				}
				break;

			case 3:
				switch( prspl ) {
				case 1:
					if( te[ choy-1 ] > 0 ) { daiken( te[ choy-1 ], 1, choy, true, canx+1 ); }
					break;
				case 2:
					num = ba[0][chox];
					bfnum = ba[choy][chox];
					if( num == choy && bfnum > 0 ) { daiken( bfnum, 2, chox, true, canx+1 ); }
					break;
				case 3:
					if( di[2][chox] > 0 ) { daiken( di[2][chox], 3, chox, true, canx+1 ); }
				}
			}
		}
		// Recomputed after every release. When no move is left, playgame shows the "cannot place"
		// message.
		finishfl = cardcheck();
		playgame(gbf);
	}

	public void mouseClicked(MouseEvent e) { 

		int x,y,p;
		x=e.getX(); y=e.getY(); p=e.getButton();

		// Raw applet coordinates: two right-button clicks in the top-right corner with no mouse
		// movement between them ask for a hint. cardcheck then marks the move it finds as the
		// selection, and it is drawn darkened.
		if(x>allx+10 && y<10 && p==3) {
			hntcnt=hntcnt+1;
			if(hntcnt==2) {
				hntcnt=0;
				hntfl=true; bfpl=0; bfx=0; bfy=0; chofl=false;
				finishfl=cardcheck();
				playgame(gbf);
			}
		}
	}

	/**
	 * Any movement cancels a partly entered hint.
	 */
	public void mouseMoved(MouseEvent e) { hntcnt=0; hntfl=false; }
	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }
	public void mouseDragged(MouseEvent e) {

		int x=e.getX()-zx,y=e.getY()-zy;

		// Dragging is ignored while a click selection is active.
		if(prspl > 0 && prspl < 4 && chofl==false) {
			drx = x-distx; dry = y-disty;

			// On the first drag event after a press, the background without the dragged cards is
			// rendered into gdr once.
			if(drgst) {
				drgst=false; dragimgfx(gdr);
				switch(prspl) {
				case 1: if(choy<=tenum) { dragimgte(gdr); } break;
				case 2: if(ba[0][chox]>0) { dragimgba(gdr); } break;
				case 3: if(di[1][chox]>0) { dragimgdi(gdr); } break;
				}
			}

			switch(prspl) {
			case 1: if(choy<=tenum) { dragamete(gbf); } break;
			case 2: if(ba[0][chox]>0) { dragameba(gbf); } break;
			case 3: if(di[1][chox]>0) { dragamedi(gbf); } break;
			}
			repaint();
		}
	}

	//	親フレームの取り出し

	public Frame getFrame() {
		Container parent = getParent();
		// Walks up the containers to the enclosing Frame, which is used as the parent of the
		// settings window. It returns null if no Frame is found.
		while(!(parent instanceof Frame) && (parent != null)) {
			parent = parent.getParent();

		}
		return (Frame)parent;
	}

	//	
	//	ゲームに関する主な処理
	//	
	//		以下、
	//		nn:一番後ろのカード番号 / bn:前のカード番号
	//		bc/nc:カード数字　/ bs/ns:カード種類
	//		ud:上下移動チェック　　akfl:Ａ左右移動許可フラグ
	//

	public boolean checkset( int nn, int bn, int ud, boolean akfl ) {

		// Tests whether card bn may be placed on card nn. ud sets the rank direction: 0 needs bn
		// one lower, 1 one higher, 2 either. akfl lets rank 13 and ace wrap. stfl then sets the
		// suit rule.
		boolean flg=false,ofl=false;
		int nc,ns,bc,bs;

		if(bn>0) {

			// Splits each card into rank 1 to 13 and suit 0 to 3.
			nc = ((nn-1) % 13)+1;
			ns = (nn-1) / 13;
			bc = ((bn-1) % 13)+1;
			bs = (bn-1) / 13;

			if(nn==0) {

				//	空いたバックへ置けるカードの確認 

				switch( bafl ) {
				// bafl 0 never allows a card on an empty column; 1 allows only rank 13; 2 allows
				// any card; 3 allows the rank just below the foundation start rank difst, or 13
				// when difst is 1.
				case 0: break;
				case 1: if(bc==13) { flg=true; } break;
				case 2: flg=true; break;
				case 3:
					if(difst==1) { if(bc==13) { flg=true; } }
					else { if(bc==difst-1) { flg=true; } } break;
				}
			} else {
				if(bc>0) {
					switch( ud ) {
					case 0:
						// With wrapping, an ace target counts as 14, so a 13 may be placed on it.
						if(akfl==true) { if(nc==1) { nc=14; } }
						if(bc+1==nc) { ofl=true; }
						break;
					case 1:
						if(akfl==true) { if(nc==13) { nc=0; } }
						if(bc-1==nc) { ofl=true; }
						break;
					case 2:
						if(akfl==true) { if((bc==1 && nc==13) || (bc==13 && nc==1)) { ofl=true; } }
						if(ofl==false) { if(bc-1==nc || bc+1==nc) { ofl=true; } }
						break;
					}
					if(ofl==true) {
						// Suit rule: 0 needs the same suit, 1 suits of different parity, 2 suits
						// of the same parity, 3 any suit.
						switch( stfl ) {
						case 0: if(bs==ns) { flg=true; } break;
						case 1: if((bs % 2) != (ns % 2)) { flg=true; } break;
						case 2: if((bs % 2) == (ns % 2)) { flg=true; } break;
						case 3: flg=true; break;
						}
					}
				}
			}
		}
		return flg;
	}

	/**
	 * Checks whether card num can go to a foundation. An empty pile takes rank difst, and a
	 * non-empty pile takes the same suit one rank higher. dp<=0 searches the four piles in order
	 * and takes the first that fits; dp>0 tests only pile dp-1. When ff is true the move is also
	 * carried out and the card is removed from its source, which pl gives as 1 reserve, 2 column
	 * or 3 foundation.
	 */
	public boolean daiken(int num, int pl , int xx, boolean ff , int dp) {

		int ncd, nst, bcd, bst, stn;
		boolean sfl=false;

		if(num>0) {
			ncd = ((num-1) % 13)+1;
			nst = (num-1) / 13;
			stn = 0;
			if(dp <= 0) {
				for(int i=0; i<4; i++) {
					bst = di[0][i];
					bcd = di[1][i];
					stn = i;
					if(bcd == 0) {
						if(ncd == difst) { sfl=true; break; }
					} else {
						if(bcd+1 == ncd && bst == nst) { sfl=true; break; }
					}
				}
			} else {
				dp=dp-1;
				stn=dp;
				bst = di[0][dp];
				bcd = di[1][dp];
				if(bcd == 0) { if(ncd == difst ) { sfl=true; } }
				else { if(bcd+1 == ncd && bst == nst) { sfl=true; } }
			}
			if(sfl==true && ff==true) {
				di[1][stn] = ncd;
				di[2][stn] = num;
				// Moving a card between foundations leaves the count of cards on foundations
				// unchanged.
				if(pl!=3) { dinum=dinum+1; }
				di[0][stn] = nst;
				switch( pl ) {
				case 1:
					// xx is the 1-based reserve position here. Later cards shift down one place
					// and the last slot is cleared.
					if(tenum!= xx) { for(int i=xx; i<tenum; i++) { te[i-1]=te[i]; } }
					te[tenum-1]=0; tenum=tenum-1;
					break;
				case 2:
					int mai = ba[0][xx];
					ba[mai][xx] = 0;
					ba[0][xx]=ba[0][xx]-1;
					// The run start is recomputed when the removed card was the run's only card.
					if(sq[xx]==mai) { sqncheck(xx); }
					break;
				case 3: if(di[1][xx] > 0) { if(di[1][xx] == 1) { di[0][xx]=0; di[1][xx] = 0; di[2][xx] = 0; } else { di[1][xx]=di[1][xx]-1; di[2][xx]=di[2][xx]-1; }
				}
				break;
				}
			}
		}
		return sfl;
	}

	/**
	 * Scans up from the bottom card while each card above is one rank higher and passes the stfl
	 * suit rule. The first card that breaks the chain sets sq to the row below it.
	 */
	public void sqncheck(int x) {

		int num = ba[0][x];
		sq[x] = 1;

		if( num > 1 ) {

			int bfnum = ba[num][x];
			int bfcd = ((bfnum-1) % 13)+1;
			int bfst = (bfnum-1) / 13;
			int nxnum,nxcd,nxst;

			for( int i=num-1; i>0; i-- ) {
				nxnum = ba[i][x];
				nxcd = ((nxnum-1) % 13)+1;
				nxst = (nxnum-1) / 13;
				// For example with stfl 1 and rows 3 to 5 holding 9, 8 and 7 in suits 0, 1 and 2,
				// the scan reaches row 2. If row 2 does not hold a 10, sq becomes 3.
				if((bfcd+1) != nxcd) { sq[x]=i+1; return; }
				boolean fl=false;
				if(stfl==0) {
					if(bfst==nxst) { fl=true; }
				} else if(stfl==1) {
					if((bfst % 2) != (nxst % 2)) { fl=true; }
				} else if(stfl==2) {
					if((bfst % 2) == (nxst % 2)) { fl=true; }
				} else if(stfl==3) {
					fl=true;
				}
				if(fl==false) { sq[x]=i+1; return; }
				bfcd = nxcd; bfst = nxst;
			}
		} else if(num==0) {sq[x]=0;}
	}

	//	プレイ不可処理

	public boolean cardcheck() {

		int mai,nxnum,num,bfnum;
		boolean chkfl = false;

		// Searches for any legal move and stops at the first one found. When hntfl is set, the
		// source of that move is also stored as the selection so it is drawn as a hint.
		if(tenum>0) {
			scante:
			for(int i=0; i<tenum; i++) {
				bfnum = te[i];
				// ff false: the move is only tested, and no state changes.
				if(daiken( bfnum, 1, i, false , 0) == true) {
					if(hntfl==true) { bfx=0; bfy=i+1; bfpl=1; chofl=true; } chkfl = true; break;
				} else {
					for(int j=0; j<9; j++) {
						mai=ba[0][j];
						nxnum = ba[mai][j];
						if(checkset(nxnum, bfnum, 0, false)==true) {
							if(mai<30) {
								if(hntfl==true) { bfx=0; bfy=i+1; bfpl=1; chofl=true; } chkfl = true; break scante;
							}
						}
					}
				}
			}
		}

		if(chkfl==false) {
			scanba:
			for(int i=0; i<9; i++) {
				mai=ba[0][i];
				nxnum = ba[mai][i];
				// Checks each column's bottom card against the foundations, then every other
				// column's cards as sources to place on it.
				if(mai>0 && daiken(nxnum, 2, i, false , 0) == true) {
					if(hntfl==true) { bfx=i; bfy=mai; bfpl=2; chofl=true; } chkfl = true; break;
				} else {
					for(int j=0; j<9; j++) {
						num = ba[0][j];
						if(i!=j && num>0) {
							bfnum = ba[num][j];
							if(checkset(nxnum, bfnum, 0, false)==true) {
								if(mai<30) {
									// Moving a whole column into an empty one is not counted as a
									// move, because num must not be 1 when mai is 0.
									if(num==sq[j]) {
										if(mai>0) {
											if(hntfl==true) { bfx=j; bfy=num; bfpl=2; chofl=true; } chkfl = true; break scanba;
										} else { 
											if(num != 1) { if(hntfl==true) { bfx=j; bfy=num; bfpl=2; chofl=true; } chkfl = true; break scanba; }
										}
									} else {
										// A move within a run counts if it uncovers a card that
										// could then go to a foundation.
										if( num > 1 ) { if( daiken(ba[num-1][j], 2, i ,false, 0 ) == true ) {
											if(hntfl==true) { bfx=j; bfy=num; bfpl=2; chofl=true; } chkfl = true; break scanba;
										} }
									}
								}
							}
							// When runs may move, the whole run from sq[j] is tested with wrapping
							// allowed. With sqfl 2, each smaller part of the run is tested as
							// well.
							if( sqfl > 0 ) {
								bfnum = ba[sq[j]][j];
								if( checkset(nxnum, bfnum, 0, true)==true ) {
									if( mai+num-sq[j] < 30 ) {
										if(mai>0) {
											if(hntfl==true) { bfx=j; bfy=sq[j];  bfpl=2; chofl=true; } chkfl = true;
											break scanba;
										} else {
											if( num != 1 ) { if(hntfl==true) { bfx=j; bfy=sq[j]; bfpl=2; chofl=true; } chkfl = true; break scanba; }
										}

									}
								}
								if( sqfl == 2 ) { if( num > sq[j] ) {
									for( int k=num; k>sq[j]; k-- ) {
										bfnum = ba[k][j];
										if( checkset(nxnum, bfnum, 0, false) == true ) {
											if( mai+num-k < 30 ) {
												if(k>1) { if( daiken(ba[k-1][j], 2, i ,false, 0 ) == true ) {
													if(hntfl==true) { bfx=j; bfy=k; bfpl=2; chofl=true; } chkfl = true; break scanba;
												} }
											}
										}
									}
								} }
							}
						}
					}
				}
			}
		}

		// While msgfl is false, and once all 52 cards are on the foundations, the board always
		// counts as playable.
		if(msgfl==false || dinum==52) { chkfl=true; }
		return chkfl;
	}
}
