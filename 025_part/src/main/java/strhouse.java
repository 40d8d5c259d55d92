/*
 * Runs a Storehouse patience game as an AWT applet: a background thread loads one card sheet and
 * one sheet of backs, cuts them into per-card images, deals, and from then on the whole table is
 * redrawn after every mouse action. Cards are ints 1..52 (suit (id-1)/13, rank (id-1)%13+1, 0 for
 * none) held in plain arrays for stock, waste, a 13-card reserve, four tableau columns and four
 * foundations that start with the 2s. A press records the source area; a release is treated either
 * as a still click (select or auto-play) or as the end of a drag, and each move is checked by
 * checkset for columns and daiken for foundations. After each move cardcheck looks for any legal
 * move, which drives the blocked message, makes restart redeal blocked deals and, for a hint,
 * marks the card to play. Drawing goes to the off-screen play area gbf, which paint copies into a
 * framed whole-applet image and then to the screen; drags reuse a cached background image.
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
 * Event handlers, the loader/animation thread and the drawing methods all read and rewrite the
 * fields below directly, with no synchronization, and each handler ends by redrawing.
 */
public class strhouse extends Applet implements ActionListener,MouseListener,MouseMotionListener,Runnable{

	private static final long serialVersionUID = 1L;

	/**
	 * Indexed by card id 1..52 (sheet row i, column j gives id i*13+j+1); index 0 stays null, so
	 * id 0 is never drawn. darkimg holds the same cards cut from the darkened sheet and is used to
	 * show the selected card.
	 */
	Image	cardimg[]		= new Image[54];
	Image	darkimg[]		= new Image[54];
	/**
	 * Card backs cut left to right from the back sheet, at most 13 of them; backnum picks the one
	 * drawn for face-down cards.
	 */
	static Image	backimg[]		= new Image[13];
	Image	cdimg;
	Image	bkimg;
	Image	dkimg;
	Graphics	gfix;
	Graphics	gbf;
	Graphics	gdr;
	/**
	 * imgfix is the whole applet with frame and title, imgbf the play area that playgame draws
	 * into, and imgdr the play area without the dragged cards, built once per drag.
	 */
	Image	imgfix;
	Image	imgbf;
	Image	imgdr;

	MediaTracker	mt;
	Thread th = null;
	/**
	 * Phase counter: 0 while the sheets load, 1 while cards are cut, 2 during play, and 3..17
	 * while the win text is typed out.
	 */
	int mtnum;

	int te[]			= new int[35];	// stoc
	/**
	 * Row 0 holds each foundation's suit, row 1 its current rank (0 if empty) and row 2 its top
	 * card id, which is what gets drawn.
	 */
	int di[][]			= new int[3][4];// void 0:clover 1:dia 2:heart 3:spade
	/**
	 * Column i: ba[0][i] is its card count and ba[1..count][i] its cards from back to front; rows
	 * end at 30, so moves keep the count at 30 or below. With count 0, ba[count][i] reads the
	 * count itself, so an empty column's top card comes out as 0.
	 */
	int ba[][]			= new int[31][4];// base
	/**
	 * Reserve pile; ho[honum-1] is the face-up top card, the others are drawn as backs.
	 */
	int ho[]			= new int[13];	// home
	int st[]			= new int[35];	// stac

	/**
	 * Card size in pixels, derived from the sheet size in run. The rule flags stfl, sqfl and bafl
	 * are set in init and read by checkset and cardcheck.
	 */
	static int cdw,cdh,backmax,backnum;			// card w h
	static boolean chngfl;
	static boolean tefl;
	static int stfl,bafl,sqfl;
	static boolean msgfl;

	/**
	 * w is the horizontal gap unit and h the step between overlapped cards; the counters hold
	 * cards in stock, waste, foundations and reserve, and teset counts redeals already used.
	 */
	int w,h,tenum,stnum,dinum,honum,teset;			//count
	/**
	 * Rank that an empty foundation accepts; restart sets it to 2.
	 */
	int difst;								// di first

	Button trybt,setbt;

	/**
	 * Top-left corners of stock, waste, reserve, foundations and tableau inside the play area;
	 * disth is the height a long column may spread over, and dsh is the per-card step recomputed
	 * before each column is drawn or hit-tested.
	 */
	int tex,tey,bax,bay,dix,diy,stx,sty,hox,hoy,disth,dsh;
	int dspm = 16;						// disp max
	/**
	 * Area under the last press: 0 none, 1 stock, 2 waste, 3 reserve, 4 tableau, 5 foundation;
	 * mouseReleased uses the same codes for the release point.
	 */
	int prspl;							// posi stat
	/**
	 * Column and 1-based card hit by the press; both stay 0 outside the tableau, and choy stays 0
	 * on an empty column.
	 */
	int chox,choy;
	boolean chofl;
	boolean drgst;
	/**
	 * drx/dry is where the dragged card is drawn, distx/disty the press offset inside that card,
	 * and dr1stx/dr1sty the press point used to tell a click from a drag.
	 */
	int drx,dry,distx,disty,dr1stx,dr1sty;
	boolean dspfl;
	boolean finishfl;
	/**
	 * Selection while chofl is true: bfpl uses the area codes, bfx/bfy the column and first
	 * selected card; cardcheck fills them too when giving a hint.
	 */
	int bfx,bfy,bfpl;	// choise pos
	boolean hntfl;
	int hntcnt;
	/**
	 * Play-area offset in the applet; mouse coordinates have it subtracted before hit tests.
	 */
	final int	zx=8,zy=38;				// play area origin
	int allx,ally;

	Font f1	= new Font("TimesRoman",Font.BOLD,30);
	String kans = "CONGRATULATION!";
	/**
	 * Pixel width of the win text in f1, used to center it.
	 */
	int kanlen = getFontMetrics(f1).stringWidth(kans);

	public void init() {
		setLayout(null);
		// windows size
		allx		= getSize().width-16;
		// Play area is the applet minus 8 pixels on each side, the 38-pixel header and 23 pixels
		// at the bottom where the footer text goes.
		ally		= getSize().height-61;
		setBackground(new Color(208,158,0));
		setForeground(Color.black);
		// card disp paint area set
		imgfix	= createImage(getSize().width,getSize().height);
		gfix	= imgfix.getGraphics();
		// The brown set above only serves while imgfix is created; green is the table colour that
		// getBackground returns whenever the play area is cleared.
		setBackground(new Color(0,128,0));
		setForeground(Color.black);
		// offscreen ini
		imgbf	= createImage(allx,ally);
		gbf		= imgbf.getGraphics();
		imgdr	= createImage(allx,ally);
		gdr		= imgdr.getGraphics();
		// Starting true makes the first openwait call draw the loading text.
		dspfl	= true;	// disp change flag
		tefl	= false;  // to te flg
		mtnum	= 0;	// media tracer
		stfl	= 0;	// stac code	0:same suit 1:dif colar 2:same colar 3:any
		sqfl	= 1;	// base row	0:top card only 1:whole row 2:free seq
		bafl	= 2;	// base empty 1:K 2:free
		// While true, cardcheck really searches; when false it always reports a move.
		msgfl	= true;
		add(trybt = new Button("開　始"));
		trybt.setBounds(50,10,60,20);
		add(setbt = new Button("設　定"));
		setbt.setBounds(130,10,60,20);
		trybt.addActionListener(this);
		setbt.addActionListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		// image ini
		mt = new MediaTracker(this);
		cdimg	= getImage(this.getCodeBase(),"trump.gif"); // main card
		mt.addImage(cdimg,0);
		bkimg	= getImage(this.getCodeBase(),"back.gif");
		mt.addImage(bkimg,0);
		backnum = 1;
		// The frame is drawn into imgfix once; later paints only overwrite the play area inside
		// it.
		dspset(gfix);
	}

	public void cardini(){
		mt = new MediaTracker(this);
		// The darkened copy of the whole sheet is cut with the same rectangles, so darkimg[k]
		// matches cardimg[k].
		ImageFilter filter = new DarkFilter();
		ImageProducer producer = new FilteredImageSource(cdimg.getSource(),filter);
		dkimg = createImage(producer);
		mt.addImage(dkimg,1);
		int i=0,j=0,k=0;
		// card section cut
		for(i=0;i<4;i++)
			for(j=0;j<13;j++){
				// Sheet row i is suit i and column j is rank j+1, e.g. row 2, column 0 gives id
				// 27.
				k = i*13+j+1;
				cardimg[k] = createImage(new FilteredImageSource(cdimg.getSource(),new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
				darkimg[k] = createImage(new FilteredImageSource(dkimg.getSource(),new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
				mt.addImage(cardimg[k],1);
				mt.addImage(darkimg[k],1);
			}
		for(i=0;i<backmax;i++){
			backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(),new CropImageFilter(i*cdw,0,cdw,cdh)));
			mt.addImage(backimg[i],1);
		}
		// point set
		w	= (allx-cdw*6)/11;
		// Step that lets dspm overlapped cards fit under the top row, clamped to cdh/6.4..cdh/5+1,
		// after which dspm is recomputed. E.g. ally 500, cdh 96: 298/15=19 lies inside 15..20, so
		// dspm=298/19+1=16.
		h	= (ally-cdh*2-10)/(dspm-1);
		if (h<(int)(cdh/6.4))	h=(int)(cdh/6.4);
		else if (h>cdh/5+1)	h=cdh/5+1;	// for disp line max
		dspm	= (ally-cdh*2-10)/h+1;
		tex		= (allx-cdw*6-w*7)/2;
		// Centers the two rows plus a full-height column vertically in the play area.
		tey		= (ally-cdh*2-h*(dspm-1)-5)/2;		// for 2line and over disp base line
		stx		= tex;
		sty		= tey+cdh+5;
		hox		= tex+cdw+2*w;
		hoy		= tey;
		dix		= hox+cdw+2*w;
		diy		= tey;
		bax		= dix;
		bay		= sty;
		// Space from the tableau top to where a column's last card would reach the bottom; columns
		// longer than dspm shrink their step to disth/(count-1)+1 so they stay inside it.
		disth	= ally-bay-cdh;
		restart();
	}

	public void restart(){
		int i=0,j=0;
		// init
		for(i=0;i<4;i++){
			for(j=0;j<3;j++) di[j][i]=0;
			for(j=0;j<31;j++) ba[j][i]=0;
		}
		for(i=0;i<35;i++) te[i]=st[i]=0;
		for(i=0;i<13;i++) ho[i]=0;
		// Keeps the blocked message hidden until a move has been checked.
		finishfl = true;
		chofl	= false;
		prspl	= 0;
		difst = 2;	// di start rank
		hntfl	= false;
		hntcnt	= 0;
		// Setting 2 lets playgame start the win animation for this deal.
		mtnum	= 2;
		// Deals again until cardcheck finds at least one move, so play never starts blocked; with
		// msgfl false the first deal is kept.
		do{
			cardset();
		}while(!cardcheck());
	}

	public void cardset(){
		int rd[]	= new int[52];
		int num=0,es=0;
		int i=0;
		// id 0 clo,1 dai,2 hea,3 spa
		for(i=0;i<52;i++){
			// Ids with i%13==1 are the 2s (2, 15, 28, 41); they go straight to the foundations
			// with suit i/13 and rank 2, and the other 48 ids go to rd.
			if(i%13==1){
				di[2][num]	= i+1;
				di[0][num]	= i/13;	
				di[1][num]	= i%13+1;  // 2A 1st
				num++;
			}else{
				rd[es]	= i+1;
				es++;
			}
		}
		// random swap
		for(i=0;i<47;i++){
			// Fisher-Yates shuffle: step i swaps rd[i] with a random entry from rd[i..47].
			num = (int)(Math.random()*(48-i));
			es = rd[num+i];
			rd[num+i] = rd[i];
			rd[i] = es;
		}
		// base card ini
		for(i=0;i<4;i++){
			// Each column starts with one face-up card and a count of 1.
			ba[1][i] = rd[i];
			ba[0][i] = 1;		// open CD
		}
		// hocard ini
		for(i=0;i<13;i++) ho[i]= rd[i+4];
		// teki card ini
		for(i=0;i<31;i++) te[i]= rd[i+17];
		// The 48 shuffled cards split into 4 tableau, 13 reserve and 31 stock cards, with the four
		// 2s already home; the stock top is te[30].
		dinum		= 4;
		tenum		= 31;
		honum 		= 13;
		stnum 		= 0;
		teset 		= 0;
	}

	public void paint(Graphics g){
		// Play area into the framed image first, then the framed image to the screen.
		gfix.drawImage(imgbf,zx,zy,this);
		g.drawImage(imgfix,0,0,this);
	}

	public void update(Graphics g){
		// Calls paint without clearing first, because the copied images cover everything they
		// draw.
		paint(g);
	}

	public void start(){
		// Only the loader is started here; once mtnum is 2 a thread is created only by playgame
		// for the win animation.
		if (th == null && mtnum < 2) {
			th = new Thread(this);
			th.start();
		}
		repaint();
	}

	public void stop(){
		// Only clears the reference so a later thread can be made; run's loops don't check th, so
		// a running loop isn't ended by this.
		if (th != null && mtnum >= 2) {
			th = null;
		}
	}

	public void destroy(){
		gfix.dispose();
		gbf.dispose();
		gdr.dispose();
		removeMouseListener(this);
		removeMouseMotionListener(this);
	}

	public void run(){
		// Below 2 the thread loads and prepares cards; at exactly 2 it plays the win animation.
		if (mtnum<2){	//	media loading
			dspfl		= true;	// disp change flag
			// checkID with true also starts loading; the text blinks every 500 ms until both
			// sheets are in.
			while(mt.checkID(0,true) != true){
				openwait(gbf);
				try{
					Thread.sleep(500);
				}catch (InterruptedException e){}
			}	
			// The sheet is 13 rank columns by 4 suit rows; the +1 still gives the card size when
			// the sheet is one pixel short of an exact multiple.
			cdw	= (cdimg.getWidth(this)+1)/13;
			cdh	= (cdimg.getHeight(this)+1)/4;
			// Backs sit side by side at card width; the cap keeps backimg from overflowing.
			backmax = (bkimg.getWidth(this)+1)/cdw;
			if (backmax>13) backmax = 13;
			openwait(gbf);
			mtnum = 1;
			cardini();
			while(mt.checkID(1,true) != true){
				openwait(gbf);
				try{
					Thread.sleep(500);
				}catch (InterruptedException e){}	
			}
			// Play starts only after tracker id 1 reports every cut image complete.
			mtnum = 2;
			stop();
			playgame(gbf);
		}else if(mtnum==2){
			// Each step shows one more letter of the 15-letter text, from "C" at mtnum 3 to the
			// whole string at 17; mtnum stays above 2, so later playgame calls draw the text at
			// once.
			for(int i=0;i<15;i++){
				mtnum ++;
				kansei(gbf);
				try{
					Thread.sleep(150);
				}catch (InterruptedException e){}
			}
			stop();
		}
	}

	public void openwait(Graphics g){
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.setColor(new Color(255,255,0));
		// dspfl alternates, so the text appears on every second call and the area is blank in
		// between, giving a blink.
		if (dspfl != true) dspfl =true;
		else{
			dspfl = false;
			if(mtnum==0) g.drawString("Loading .....",(allx-130)/2,(ally-120)/2);
			else g.drawString("Setting .....",(allx-130)/2,(ally-120)/2);
		}
		repaint();
	}

	public void kansei(Graphics g){
		// Draws over the board without clearing; each longer prefix covers the previous one at the
		// same spot.
		g.drawString(kans.substring(0,mtnum-2),(allx-kanlen)/2,ally/2);
		repaint();
	}

	/**
	 * Static frame: brown fill, outer border, header rule, title and footer text, and a two-pixel
	 * bevel around the play area at (zx, zy).
	 */
	public void dspset(Graphics g){
		// back
		g.setColor(new Color(208,158,0));
		g.fillRect(0,0,getSize().width,getSize().height);
		// card disp paint area
		g.setColor(Color.black);
		g.drawRect(5,5,getSize().width-11,getSize().height-26);
		g.drawLine(5,35,allx+10,35);
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.drawString("S   T   O   R   E   H   O   U   S   E",allx-485,30);
		g.setFont(new Font("TimesRoman",Font.PLAIN,12));
		g.drawString("S t o r e h o u s e  Ver1.2",15,ally+54);
		g.drawString("Copyright (c) 2003- Kaito  All rights reserved",allx-235,ally+54);
		// 3D set
		g.setColor(new Color(0,96,0));
		g.drawLine(zx-2,zy-2,allx+zx+1,zy-2);
		g.drawLine(zx-2,zy-1,allx+zx,zy-1);
		g.drawLine(zx-2,zy,zx-2,ally+zy+1);
		g.drawLine(zx-1,zy,zx-1,ally+zy);
		g.setColor(new Color(0,158,0));
		g.drawLine(allx+zx+1,zy-1,allx+zx+1,ally+zy+1);
		g.drawLine(allx+zx,zy,allx+zx,ally+zy+1);
		g.drawLine(zx,ally+zy,allx+zx-1,ally+zy);
		g.drawLine(zx-1,ally+zy+1,allx+zx-1,ally+zy+1);
	}

	/**
	 * Rebuilds the whole board in gbf from the arrays and the selection, then repaints; every move
	 * and restart ends here.
	 */
	public void playgame(Graphics g){
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		// tech card
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		g.drawString("残り枚数："+(52-dinum),tex,sty+cdh+30);
		g.setColor(new Color(0,158,0));
		// An empty stock shows a cross when all cards are home or no redeal is left, otherwise a
		// circle meaning the waste may be turned over.
		if (tenum > 0) g.drawImage(backimg[backnum],tex,tey,this);
		else{
			g.drawRect(tex,tey,cdw-1,cdh-1);
			if(dinum==52) batu(g);
			else if (tefl) maru(g);
				else if(teset<2) maru(g);
					else batu(g);
		}
		g.setColor(new Color(0,158,0));
		// stac card
		if (stnum > 0){
			// A selected waste or reserve card is drawn from darkimg.
			if (chofl && bfpl==2) g.drawImage(darkimg[st[stnum-1]],stx,sty,this);
			else g.drawImage(cardimg[st[stnum-1]],stx,sty,this);
		}
		else g.drawRect(stx,sty,cdw-1,cdh-1);
		// ho card
		if (honum > 0){
			// Reserve cards overlap by h, and only the last is face up.
			for (int i=0;i<honum;i++){
				int pry = hoy+i*h;
				if (i==honum-1){
					if (chofl && bfpl==3) g.drawImage(darkimg[ho[honum-1]],hox,pry,this);
					else g.drawImage(cardimg[ho[honum-1]],hox,pry,this);
				}
				else g.drawImage(backimg[backnum],hox,pry,this);
			}
		}
		else g.drawRect(hox,hoy,cdw-1,cdh-1);
		// base card
		int i,j;
		for (i=0;i<4;i++){
			int prx = bax+i*(cdw+w*1);
			int mai = ba[0][i];
			if (mai !=0){
				dsh = h;
				// Long columns shrink their step, e.g. disth 200 with 21 cards gives 200/20+1=11.
				if(mai>dspm) dsh = disth/(mai-1)+1;
				// When this column holds the selection, cards from bfy down are drawn darkened.
				if (chofl && bfpl==4 && bfx==i){
					for(j=1;j<=mai;j++){
						int pry	= bay+j*dsh-dsh;
						if (j>=bfy) g.drawImage(darkimg[ba[j][i]],prx,pry,this);
						else g.drawImage(cardimg[ba[j][i]],prx,pry,this);
					}
				}
				else{
					for(j=1;j<=mai;j++){
						int pry	= bay+j*dsh-dsh;
						g.drawImage(cardimg[ba[j][i]],prx,pry,this);
					}
				}
			}
			else g.drawRect(prx,bay,cdw-1,cdh-1);
		}
		// di card
		for (i=0;i<4;i++){
			int prx = dix+(cdw+w*1)*i;
			if (di[2][i]==0) g.drawRect(prx,diy,cdw-1,cdh-1);
			else g.drawImage(cardimg[di[2][i]],prx,diy,this);
		}
		// finishfl false means cardcheck found no move, so the red text says nothing more can be
		// placed.
		if (!finishfl && dinum!=52){
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman",Font.BOLD,14));
			g.drawString("これ以上、",tex,sty+cdh+60);
			g.drawString("置けません。",tex,sty+cdh+80);
		}
		// A win at mtnum 2 starts the typing thread; once it has run (mtnum above 2) the text is
		// drawn whole, and finishfl keeps the blocked message away.
		if(dinum==52){ 
			g.setColor(Color.black);
			g.setFont(f1);
			if (mtnum==2){
				th = new Thread(this);
				th.start();
			}
			else	g.drawString(kans,(allx-kanlen)/2,ally/2);
			finishfl = true;
		}
		repaint();
	}

	/**
	 * Thick red X over the empty stock, seven one-pixel lines per stroke.
	 */
	public void batu(Graphics g){
		g.setColor(Color.red);
		int xx1 = tex+10;
		int yy1 = tey+10+cdh/2-cdw/2;
		int xx2 = tex+cdw-16;
		int yy2 = tey+cdh/2+cdw/2-10;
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

	public void maru(Graphics g){
		// Ring is yellow after one redeal, green otherwise; the inner oval in table green hollows
		// it.
		if (teset==1) g.setColor(new Color(255,255,0));
		else g.setColor(new Color(0,255,0));
		g.fillOval(tex+10,tey+10+cdh/2-cdw/2,cdw-20,cdw-20);
		g.setColor(new Color(0,128,0));
		g.fillOval(tex+15,tey+15+cdh/2-cdw/2,cdw-30,cdw-30);
	}

	/**
	 * Part of the drag background that never holds a draggable card: clears gdr and draws the
	 * count, foundations and stock; the next three methods add the rest minus whatever is being
	 * dragged.
	 */
	public void dragimgfx(Graphics g){
		int i;
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		// tech card
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		g.drawString("残り枚数："+(52-dinum),tex,sty+cdh+30);
		g.setColor(new Color(0,158,0));
		for (i=0;i<4;i++){
			int prx = dix+(cdw+w*1)*i;
			if (di[2][i]==0) g.drawRect(prx,diy,cdw-1,cdh-1);
			else g.drawImage(cardimg[di[2][i]],prx,diy,this);
		}
		if (tenum > 0) g.drawImage(backimg[backnum],tex,tey,this);
		else{
			g.drawRect(tex,tey,cdw-1,cdh-1);
			if (tefl) maru(g);
			else if(teset<2) maru(g);
				else batu(g);
		}
		if (!finishfl){
			g.setColor(Color.red);
			g.drawString("これ以上、",tex,sty+cdh+60);
			g.drawString("置けません。",tex,sty+cdh+80);
		}
	}

	/**
	 * The card below the dragged waste top, st[stnum-2], is shown in its place.
	 */
	public void dragimgst(Graphics g){
		g.setColor(new Color(0,158,0));
		// stac
		if (stnum > 1) g.drawImage(cardimg[st[stnum-2]],stx,sty,this);
		else g.drawRect(stx,sty,cdw-1,cdh-1);
		// ho card
		if (honum > 0){
			for (int i=0;i<honum;i++){
				int pry = hoy+i*h;
				if (i==honum-1) g.drawImage(cardimg[ho[honum-1]],hox,pry,this);
				else g.drawImage(backimg[backnum],hox,pry,this);
			}
		}
		else g.drawRect(hox,hoy,cdw-1,cdh-1);
		int i,j;
		for (i=0;i<4;i++){
			int prx = bax+i*(cdw+w*1);
			int mai = ba[0][i];
			if (mai !=0){
				dsh = h;
				if(mai>dspm) dsh = disth/(mai-1)+1;
				for(j=1;j<=mai;j++){
					int pry	= bay+j*dsh-dsh;
					g.drawImage(cardimg[ba[j][i]],prx,pry,this);
				}
			}
			else g.drawRect(prx,bay,cdw-1,cdh-1);
		}
	}

	public void dragimgho(Graphics g){
		g.setColor(new Color(0,158,0));
		// stac card
		if (stnum > 0) g.drawImage(cardimg[st[stnum-1]],stx,sty,this);
		else g.drawRect(stx,sty,cdw-1,cdh-1);
		// ho card
		if (honum > 1){
			for (int i=0;i<honum-1;i++){
				int pry = hoy+i*h;
				g.drawImage(backimg[backnum],hox,pry,this);
			}
		}
		else g.drawRect(hox,hoy,cdw-1,cdh-1);
		int i,j;
		for (i=0;i<4;i++){
			int prx = bax+i*(cdw+w*1);
			int mai = ba[0][i];
			if (mai !=0){
				dsh = h;
				if(mai>dspm) dsh = disth/(mai-1)+1;
				for(j=1;j<=mai;j++){
					int pry	= bay+j*dsh-dsh;
					g.drawImage(cardimg[ba[j][i]],prx,pry,this);
				}
			}
			else g.drawRect(prx,bay,cdw-1,cdh-1);
		}
	}

	public void dragimgba(Graphics g){
		g.setColor(new Color(0,158,0));
		// stac card
		if (stnum > 0) g.drawImage(cardimg[st[stnum-1]],stx,sty,this);
		else g.drawRect(stx,sty,cdw-1,cdh-1);
		// ho card
		if (honum > 0){
			for (int i=0;i<honum;i++){
				int pry = hoy+i*h;
				if (i==honum-1) g.drawImage(cardimg[ho[honum-1]],hox,pry,this);
				else g.drawImage(backimg[backnum],hox,pry,this);
			}
		}
		else g.drawRect(hox,hoy,cdw-1,cdh-1);
		int i,j;
		for (i=0;i<4;i++){
			int prx = bax+i*(cdw+w*1);
			int mai = ba[0][i];
			if (mai ==0) g.drawRect(prx,bay,cdw-1,cdh-1);
			else{
				dsh = h;
				if(mai>dspm) dsh = disth/(mai-1)+1;
				// The source column is drawn only down to card choy-1, or as an empty outline when
				// the whole column is lifted.
				if (chox==i){
					if(choy!=1){
						for(j=1;j<choy;j++){
							int pry	= bay+j*dsh-dsh;
							g.drawImage(cardimg[ba[j][i]],prx,pry,this);
						}
					}else g.drawRect(prx,bay,cdw-1,cdh-1);
				} else{
					for(j=1;j<=mai;j++){
						int pry	= bay+j*dsh-dsh;
						g.drawImage(cardimg[ba[j][i]],prx,pry,this);
					}
				}
			}
		}
	}

	public void dragamest(Graphics g){
		// Each drag frame restores the cached background and draws the card at the pointer.
		g.drawImage(imgdr,0,0,this);
		g.drawImage(cardimg[st[stnum-1]],drx,dry,this);
	}

	public void dragameho(Graphics g){
		g.drawImage(imgdr,0,0,this);
		g.drawImage(cardimg[ho[honum-1]],drx,dry,this);
	}

	public void dragameba(Graphics g){
		g.drawImage(imgdr,0,0,this);
		int i;
		int mai = ba[0][chox];
		dsh = h;
		if (mai>dspm) dsh = disth/(mai-1)+1;
		// The lifted run keeps the column's spacing below the drag point.
		for(i=choy;i<=mai;i++)
			g.drawImage(cardimg[ba[i][chox]],drx,dry+(i-choy)*dsh,this);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==trybt){
			restart();
			playgame(gbf);
		}else if (e.getSource()==setbt){
			// chngfl is cleared before the dialog is shown and checked after setVisible returns;
			// when true, a new deal starts.
			chngfl = false;
			SetShs setei = new SetShs(getFrame(),"設　　定　　変　　更",true);
			setei.setVisible(true);
			if (chngfl){
				chngfl = false;
				restart();
				playgame(gbf);
			}
		}
	}

	// setup event
	public void mousePressed(MouseEvent e) {
		// Subtracts the play-area offset so hit tests match drawing coordinates.
		int x = e.getX()-zx;
		int y = e.getY()-zy;
		// Makes the first drag event build the background image once.
		drgst = true;
		int i,j;
		int sitenx=0,siteny=0,taka;
		prspl = 0;
		chox = 0; choy = 0;
		hntfl = false;
		// save
		dr1stx = x;
		dr1sty = y;
		int mai = ho[0]-1;
		// standing position
		if (x >= tex && x < tex+cdw && y >= tey && y < tey+cdh) prspl = 1;
		else if (x >= stx && x < stx+cdw && y >= sty && y < sty+cdh){
			// Remembers where in the card the press landed, so the dragged card keeps that offset.
			distx=x-stx; disty=y-sty; prspl = 2;
		}
		else if (x >= hox && x < hox+cdw && y >= hoy+h*honum-h && y < hoy+h*honum-h+cdh && honum>0){
			// Only the reserve's face-up card, at y hoy+h*(honum-1), can be hit.
			distx=x-hox; disty=y-hoy-h*honum+h; prspl = 3;
		}
		else if (x >= dix && x < dix+cdw*4+w*3 && y >= diy && y < diy+cdh){
			for(i=0;i<4;i++){
				sitenx = dix+i*(cdw+w*1);
				if (x >= sitenx && x < sitenx+cdw ){
					prspl = 5; chox = i; break;
				}
			}
		}else{
			// Tableau hit test: every card but the last is only dsh tall where it peeks out and
			// the last is a full card high, so a press on a covered card picks it as the top of a
			// run; an empty column hits on its outline.
			for(i=0;i<4;i++){
				sitenx = bax+i*(cdw+w*1);
				if (x >= sitenx && x < sitenx+cdw ){
					mai = ba[0][i];
					if (mai>0){
						dsh = h;
						if(mai>dspm) dsh = disth/(mai-1)+1;
						for(j=1;j<=mai;j++){
							siteny = bay+j*dsh-dsh;
							taka = dsh;
							if (j==mai) taka = cdh;
							if (y >= siteny && y < siteny+taka ){
								distx=x-sitenx; disty=y-siteny; chox = i; choy = j; prspl = 4;
								break;
							}
						}
					}else
						if (y >= bay && y < bay+cdh) { chox = i; prspl = 4; break;}
				}
			}
		}
	}

	/**
	 * Hit-tests the release point as mousePressed does, then treats it as a click (selection,
	 * auto-play) or the end of a drag, and finally rechecks for moves and redraws.
	 */
	public void mouseReleased(MouseEvent e) {
		int x = e.getX()-zx;
		int y = e.getY()-zy;
		int rlspl = 0;
		int sitenx,siteny,i,j,k,mai,taka;
		int canx = 0,cany = 0,nxnum,bfnum;
		int num;

		if (x >= tex && x < tex+cdw && y >= tey && y < tey+cdh) rlspl = 1; // テキ部。
		else if (x >= stx && x < stx+cdw && y >= sty && y < sty+cdh) rlspl = 2; // stac部。
		else if (x >= hox && x < hox+cdw && y >= hoy+h*honum-h && y < hoy+h*honum-h+cdh && honum>0) rlspl = 3; // ho部。
		else if (x >= dix && x < dix+cdw*4+w*3 && y >= diy && y < diy+cdh){ // di部。
			for(i=0;i<4;i++){
				sitenx = dix+i*(cdw+w*1);
				if (x >= sitenx && x < sitenx+cdw ){
					rlspl = 5; canx = i; break;
				}
			}
		}
		else{	// ba部。
			k = 0;
			for(i=0;i<4;i++){
				sitenx = bax+i*(cdw+w*1);
				if (x >= sitenx && x < sitenx+cdw ){
					mai = ba[0][i];
					if (mai>0){
						dsh = h;
						if(mai>dspm) dsh = disth/(mai-1)+1;
						for(j=1;j<=mai;j++){
							siteny = bay+j*dsh-dsh;
							taka = dsh;
							if (j==mai) taka = cdh;
							if (y >= siteny && y < siteny+taka ){
								canx = i; cany = j; rlspl = 4;
								k = 1;
								break;
							}
						}
					}else
						if (y >= bay && y < bay+cdh) { k = 1; canx = i; rlspl = 4; break;}
				}
				if (k==1) break;
			}
		}
		// A click means a release within 6 pixels of the press on the same column and card (both 0
		// outside the tableau).
		sitenx = Math.abs(x - dr1stx);
		siteny = Math.abs(y - dr1sty);
		if (sitenx<7 && siteny<7 && prspl>0 && chox==canx && choy==cany){	// 移動がない
			if (chofl==false){		// 非選択

				switch (rlspl){
				case 1:			// テキ導
					// A stock click deals its top card onto the waste.
					if(tenum>0){
						tenum--;
						st[stnum] = te[tenum];
						te[tenum] = 0;
						stnum ++;
					}else if(tefl){
						if (stnum>0){
							for(i=0;i<stnum;i++){
								te[stnum-1-i] = st[i];
							}
							tenum		= stnum;
							stnum		= 0;
						}
					}else if(teset<2){
						teset++;
						if (stnum>0){
							for(i=0;i<stnum;i++){
								te[stnum-1-i] = st[i];
							}
							tenum		= stnum;
							stnum		= 0;
						}
					}
					break;

				case 2:			// stac
					if (stnum>0){
						bfnum = st[stnum-1];
						// A waste card that fits a foundation goes there at once; otherwise it
						// becomes the selection. An empty waste makes the click deal from the
						// stock.
						if (!daiken(bfnum,2,1,true,0)){
							chofl = true;
							bfpl = 2;
						}
					}else if(tenum>0){
						tenum--;
						st[stnum] = te[tenum];
						te[tenum] = 0;
						stnum ++;
					}
					break;

				case 3:			// ho
					if (honum>0){
						bfnum = ho[honum-1];
						if (!daiken(bfnum,3,1,true,0)){
							chofl = true;
							bfpl = 3;
						}
					}
					break;

				case 4:			// ba
					mai = ba[0][canx];
					if (mai>0){
						bfnum = ba[mai][canx];
						// Clicking a column's last card tries a foundation first; a covered card
						// selects a run only as sqfl allows: 1 needs the whole column (cany 1), 2
						// any card, 0 none.
						if(mai==cany){
							if (!daiken(bfnum,4,canx,true,0)){
								chofl = true;
								bfx = canx;
								bfy = cany;
								bfpl = 4;
							}
						} else{
							if(sqfl==1){
								if (cany==1){
									chofl = true;
									bfpl = 4;
									bfx = canx;
									bfy = cany;
								}
							}else if(sqfl==2){
								if (cany>=1){
									chofl = true;
									bfpl = 4;
									bfx = canx;
									bfy = cany;
								}
							}
						}
					}
					break;
				}
			}else{			// 選択中
				// With a selection, the release target decides the move; other targets just drop
				// the selection.
				switch (rlspl){
				case 4:			// ba position check
					mai = ba[0][canx];
					// nxnum is the target's top card, 0 for an empty column.
					nxnum = ba[mai][canx];
					switch (bfpl){
					case 2:			// stac to ba
						if (stnum>0){
							bfnum = st[stnum-1];
							// mai<30 keeps the new count at 30, the last row of ba.
							if (checkset(nxnum,bfnum,0,true) && mai<30){
								stnum--;
								st[stnum] = 0;
								ba[0][canx]++;
								ba[mai+1][canx] = bfnum;
							}
						}
						break;

					case 3:			//ho to ba
						if (honum>0){
							bfnum = ho[honum-1];
							if (checkset(nxnum,bfnum,0,true) && mai<30){
								honum --;
								ho[honum] = 0;
								ba[0][canx]++;
								ba[mai+1][canx] = bfnum;
							}
						}
						break;

					case 4:			// ba to ba
						if (bfx !=canx){
							num = ba[0][bfx];
							bfnum = ba[bfy][bfx];
							// Moving cards bfy..num onto mai cards gives mai+num-bfy+1, which must
							// stay at 30 or below; e.g. mai 5, num 8, bfy 6 gives 8.
							if (checkset(nxnum,bfnum,0,true) && mai+num-bfy<30){
								for (i=bfy;i<=num;i++){
									ba[mai+i-bfy+1][canx] = ba[i][bfx];
									ba[i][bfx] = 0;
								}
								ba[0][canx] = mai + num -bfy+1;
								ba[0][bfx] = bfy-1;
								// A column emptied by the move is refilled with the reserve's top
								// card if any.
								if (bfy==1 && honum>0){
									honum--;
									ba[0][bfx] = 1;
									ba[1][bfx] = ho[honum];
								}
							}
						}
						break;
					}
					break;

				case 5:			// di
					// Only the foundation released on is tried (canx+1, as daiken reads 0 as any);
					// from a column only its last card may go.
					switch (bfpl){
					case 2:			// stac to di
						if (stnum>0) daiken(st[stnum-1],2,1,true,canx+1);
						break;
					case 3:			// ho to di
						if (honum>0) daiken(ho[honum-1],3,1,true,canx+1);
						break;
					case 4:
						mai = ba[0][bfx];
						if (mai>0 && bfy==mai)
							daiken(ba[mai][bfx],4,bfx,true,canx+1);
						break;
					}
					break;
				}
				// The selection is dropped after any second click, whether or not a move happened.
				chofl = false;
				bfpl = 0;
			}
		}else{			// 移動＝＝＞emp設定
			// Drag: the press area and chox/choy name the source instead of the stored selection.
			switch (rlspl){
			case 4:			// ba position check
				mai = ba[0][canx];
				nxnum = ba[mai][canx];
				switch (prspl){
				case 2:			// stac to ba
					if (stnum>0){
						bfnum = st[stnum-1];
						if (checkset(nxnum,bfnum,0,true) && mai<30){
							stnum--;
							st[stnum] = 0;
							ba[0][canx]++;
							ba[mai+1][canx] = bfnum;
						}
					}
					break;

				case 3:			//ho to ba
					if (honum>0){
						bfnum = ho[honum-1];
						if (checkset(nxnum,bfnum,0,true) && mai<30){
							honum --;
							ho[honum] = 0;
							ba[0][canx]++;
							ba[mai+1][canx] = bfnum;
						}
					}
					break;

				case 4:			// ba to ba
					if (chox !=canx){
						num = ba[0][chox];
						boolean okfl = false;
						// Same run rule as for selection; bfnum>0 keeps an empty column from being
						// moved.
						if (num==choy) okfl = true;
						else if(sqfl==1){
							if (choy==1) okfl = true;
						}else if(sqfl==2){
							if (choy>=1) okfl = true;
						}
						bfnum = ba[choy][chox];
						if (okfl && bfnum>0 && checkset(nxnum,bfnum,0,true) && mai+num-choy<30){
							for (i=choy;i<=num;i++){
								ba[mai+i-choy+1][canx] = ba[i][chox];
								ba[i][chox] = 0;
							}
							ba[0][canx] = mai + num -choy+1;
							ba[0][chox] = choy-1;
							if (choy==1 && honum>0){
								honum--;
								ba[0][chox] = 1;
								ba[1][chox] = ho[honum];
							}
						}
					}
					break;
				}
				break;

			case 5:			// di
				switch (prspl){
				case 2:			// stac to di
					if (stnum>0) daiken(st[stnum-1],2,1,true,canx+1);
					break;
				case 3:			// ho to di
					if (honum>0) daiken(ho[honum-1],3,1,true,canx+1);
					break;
				case 4:
					mai = ba[0][chox];
					if (mai>0 && choy==mai)
						daiken(ba[mai][chox],4,chox,true,canx+1);
					break;
				}
				break;
			}
		}
		// Rechecking after every release keeps the blocked message and stock marker current.
		finishfl = cardcheck();
		playgame(gbf);
	}

	public void mouseClicked(MouseEvent e) {		// help
		int x = e.getX();
		int y = e.getY();
		int p = e.getButton();
		// Hint: two right-button clicks in the top-right corner outside the play area, with no
		// mouse move between (mouseMoved resets the count), make cardcheck select the card it
		// found.
		if (x>allx+10 && y<10 && p==3){
			hntcnt ++;
			if (hntcnt==2){
				hntcnt = 0;
				hntfl = true;
				chofl = false;
				bfpl = 0;
				bfx = 0; bfy = 0;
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

	public void mouseDragged(MouseEvent e) {
		int x = e.getX()-zx;
		int y = e.getY()-zy;
		// Only drags that start on a card with no pending selection draw anything.
		if (prspl > 0 && chofl == false){
			drx = x-distx;
			dry = y-disty;
			if (drgst){
				drgst = false;
				dragimgfx(gdr);
				switch(prspl){
				case 2:
					if (stnum>0) dragimgst(gdr);
					break;
				case 3:
					if (honum>0) dragimgho(gdr);
					break;
				case 4:
					if (ba[0][chox]>0) dragimgba(gdr);
					break;
				}
			}
			// Each event redraws gbf from the cached image plus the dragged cards; stock and
			// foundation presses draw nothing.
			switch(prspl){
			case 2:
				if (stnum>0) dragamest(gbf);
				break;
			case 3:
				if (honum>0) dragameho(gbf);
				break;
			case 4:
				if (ba[0][chox]>0) dragameba(gbf);
				break;
			}
			repaint();
		}
	}

	/**
	 * Tests whether card bn may be placed on card nn (0 meaning an empty column); ud picks the
	 * build direction, akfl lets ranks wrap between king and ace, and stfl sets the suit rule. bn
	 * 0 is never allowed.
	 */
	public boolean checkset(int nn, int bn, int ud, boolean akfl){
		// ud 0:updw  1:dwup  2:fre
		boolean flg = false;
		boolean ofl = false;
		if (bn>0){		// emp exp.
			int nc = (nn-1)%13+1;	// just card
			int ns = (nn-1)/13;
			int bc = (bn-1)%13+1;
			int bs = (bn-1)/13;
			// Empty column: bafl 1 takes only a king, 2 anything, 3 the rank just below the
			// foundation start (ace for difst 2, king for difst 1).
			if (nn==0){
				switch (bafl){
				case 1:
					if (bc==13) flg = true;
					break;
				case 2:
					flg = true;
					break;
				case 3:
					if (difst==1){
						if (bc==13) flg = true;
					}else{
						if (bc==(difst-1)) flg = true;
					}
					break;
				}
			}else{
				if (bc>0){
					switch (ud){
					case 0:
						if (akfl){
							// Down by one: a 4 on a 5 passes; counting an ace as 14 lets a king go
							// on it.
							if (nc==1) nc = 14;
						}
						if ((bc+1)==nc) ofl = true;
						break;
					case 1:
						if (akfl){
							// Up by one; counting a king as 0 lets an ace go on it.
							if (nc==13) nc = 00;
						}
						if ((bc-1)==nc) ofl = true;
						break;
					case 2:
						if (akfl && ((bc==1 && nc==13) || (bc==13 && nc==1)))
							ofl = true;
						if (!ofl && ((bc-1)==nc || (bc+1)==nc))
							ofl = true;
						break;
					}
					if (ofl){
						// Rank fits; stfl then needs 0 same suit, 1 opposite colour, 2 same
						// colour, 3 anything.
						switch (stfl){
						case 0:
							if (bs==ns) flg = true;
							break;
						case 1:
							// With ids 0 clover, 1 dia, 2 heart and 3 spade, suits 1 and 2 are
							// red and suits 0 and 3 are black.
							if ((bs==1||bs==2)!=(ns==1||ns==2)) flg = true;
							break;
						case 2:
							if ((bs==1||bs==2)==(ns==1||ns==2)) flg = true;
							break;
						case 3:
							flg = true;
							break;
						}
					}
				}
			}
		}
		return flg;
	}

	/**
	 * Checks whether card num can go onto a foundation and, if ff is true, moves it from source pl
	 * (2 waste, 3 reserve, 4 column xx; other codes remove nothing). dp 0 tries the four
	 * foundations in order; dp n tries only foundation n-1.
	 */
	public boolean daiken(int num, int pl, int xx, boolean ff, int dp){
		boolean sfl = false;
		if (num>0){
			int ncd = (num-1)%13+1;
			int nst = (num-1)/13;
			int bst,bcd,stn=0,i;
			if (dp<=0){
				for (i =0;i<4;i++){
					bst = di[0][i];
					bcd = di[1][i];
					stn = i;						// station store
					if (bcd==0){
						if (ncd==difst) {
							sfl = true;
							break;
						}
					}else{
						// Foundations build up in one suit and wrap, the king counting as 0, so
						// one started at 2 runs 2..K and then A.
						if (bcd==13) bcd = 0;
						if (bcd+1==ncd && bst==nst) {
							sfl = true;
							break;
						}
					}
				}
			}else{
				dp--;
				stn = dp;
				bst = di[0][dp];
				bcd = di[1][dp];
				if (bcd==0){
					if (ncd==difst) sfl = true;
				}else{
					if (bcd==13) bcd = 0;
					if (bcd+1==ncd && bst==nst) sfl = true;
				}
			}
			if (sfl && ff){
				di[0][stn] = nst;
				di[1][stn] = ncd;
				di[2][stn] = num;
				dinum ++;
				switch (pl){
				case 2:
					stnum--;
					st[stnum] = 0;
					break;
				case 3:
					honum--;
					ho[honum] = 0;
					break;
				case 4:
					i = ba[0][xx];
					ba[i][xx] = 0;
					ba[0][xx]--;
					// Removing a column's only card refills it from the reserve top, as moves in
					// mouseReleased do.
					if (i==1 && honum>0){
						honum--;
						ba[0][xx] = 1;
						ba[1][xx] = ho[honum];
					}
					break;
				}
			}
		}
		return sfl;
	}

	/**
	 * Searches in fixed order and stops at the first legal move: stock cards, reserve top, waste
	 * top, the whole waste if a redeal is allowed, column tops, runs whose removal frees a
	 * foundation card, then empty columns. With hntfl it stores that move's card as the selection.
	 */
	public boolean cardcheck(){
		boolean chkfl = false;
		int i,j,k,mai,num,nnum,bnum;
		if (tenum>0){
			// Every stock card is tried, not only the top one.
			for(i=0;i<tenum;i++){
				bnum = te[i];
				// di
				if (daiken(bnum,1,i,false,0)){
					if (hntfl){
						bfx = i; bfy = 0; bfpl = 1;
						chofl = true;
					}
					chkfl = true;	
					break;
				}
				// base
				k=0;
				for(j=0;j<4;j++){
					mai = ba[0][j];
					nnum = ba[mai][j];
					if (checkset(nnum,bnum,0,true) && mai<30){
						if (hntfl){
							bfx = i; bfy = 0; bfpl = 1;
							chofl = true;
						}
						chkfl = true;
						k=1;
						break;
					}
				}
				if (k==1) break;	
			}
		}
		// ho to di or ba
		if (!chkfl && honum>0){
			bnum = ho[honum-1];
			if(!daiken(bnum,3,3,false,0)){
				// base
				for(j=0;j<4;j++){
					mai = ba[0][j];
					nnum = ba[mai][j];
					if (checkset(nnum,bnum,0,true) && mai<30){
						if (hntfl){
							bfx = honum; bfy = 0; bfpl = 3;
							chofl = true;
						}
						chkfl = true;
						break;
					}
				}
			}else{
				if (hntfl){
					bfx = honum; bfy = 0; bfpl = 3;
					chofl = true;
				}
				chkfl = true;
			}
		}
		// stac to di or ba
		if (!chkfl && stnum>0){
			bnum = st[stnum-1];
			if(!daiken(bnum,2,2,false,0)){
				// base
				for(j=0;j<4;j++){
					mai = ba[0][j];
					nnum = ba[mai][j];
					if (checkset(nnum,bnum,0,true) && mai<30){
						if (hntfl){
							bfx = stnum-1; bfy = 0; bfpl = 2;
							chofl = true;
						}
						chkfl = true;
						break;
					}
				}
			}else{
				if (hntfl){
					bfx = stnum-1; bfy = 0; bfpl = 2;
					chofl = true;
				}
				chkfl = true;
			}
		}
		// whole stac to di or ba
		if (!chkfl && stnum>0 && (tefl ||teset<2)){
			for(i=0;i<stnum;i++){
				bnum = st[i];
				if (daiken(bnum,2,2,false,0)){
					chkfl = true;	
					break;
				}
				// base
				k=0;
				for(j=0;j<4;j++){
					mai = ba[0][j];
					nnum = ba[mai][j];
					if (checkset(nnum,bnum,0,true) && mai<30){
						chkfl = true;
						k=1;
						break;
					}
				}
				if (k==1) break;	
			}
		}

		// ba to di
		if (!chkfl){
			for(i=0;i<4;i++){
				mai = ba[0][i];
				// nnum is column i's top (0 if empty); a move exists if it fits a foundation, or
				// if column j's top card, or with sqfl above 0 its first card (the whole column),
				// fits onto it.
				nnum = ba[mai][i];
				// di
				if (daiken(nnum,4,4,false,0)){
					if (hntfl){
						bfx = i; bfy = mai; bfpl =4;
						chofl = true;
					}
					chkfl = true;	
					break;
				}
				// base
				k = 0;
				for(j=0;j<4;j++){
					if (i !=j){
						num = ba[0][j];
						bnum = ba[num][j];
						if (num>0){
							if ((checkset(nnum,bnum,0,true) && mai<30)){
								if (hntfl){
									bfx = j; bfy = num; bfpl =4;
									chofl = true;
								}
								chkfl = true;
								k = 1; break;
							}else
								if (sqfl>0){
									bnum = ba[1][j];
									if ((checkset(nnum,bnum,0,true)&mai+num<=30)){
										if (hntfl){
											bfx = j; bfy = 1; bfpl =4;
											chofl = true;
										}
										chkfl = true;
										k = 1; break;
									}
								}
						}
					}
				}
				if (k==1) break;
			}
		}
		// ba 2ndcard to other ba
		if (!chkfl && sqfl==2){
			for(i=0;i<4;i++){
				mai = ba[0][i];
				nnum = ba[mai][i];
				k = 0;
				for(j=0;j<4;j++){
					num = ba[0][j];
					if (i!=j && num>1){
						for (int n=num;n>1;n--){
							bnum = ba[n][j];
							if ((checkset(nnum,bnum,0,true)&mai+num-n<30)){
								if (daiken(ba[n-1][j],1,j,false,0)){
									if (hntfl){
										bfx = j; bfy = n; bfpl =4;
										chofl = true;
									}
									k = 1;
									chkfl = true;
									break;
								}
							}
						}
						if (k==1) break;
					}
				}
				if (k==1){
					break;
				}
			}
		}
		// empty base check
		if (!chkfl && bafl==2){
			for(i=0;i<4;i++){
				if (ba[0][i]==0){
					chkfl = true;
					break;
				}
			}
		}
		// msgfl false forces a move to be reported, and so does a win, so no blocked text appears.
		if (!msgfl || dinum==52) chkfl = true;
		return	chkfl;
	}

	/**
	 * Walks up the parent containers to the first Frame to own the settings dialog; returns null
	 * if there is none.
	 */
	public Frame getFrame() {
		Container parent;
		for ( parent = getParent(); !(parent instanceof Frame) && parent != null; parent = parent.getParent());
		return (Frame)parent;
	}
}
