/*
 * Runs a one-player card game as an applet. It loads a card sheet and a back sheet, slices them
 * into per-card images and deals the 52 cards into four foundation piles, eight tableau columns, a
 * 13-card reserve, a 30-card stock and a waste pile. The player moves cards by clicking or
 * dragging. Cards are ints 1–52 with suit (n-1)/13 and rank (n-1)%13+1, and 0 marks an empty slot.
 * The mouse handlers hit-test the layout, checkset and daiken decide legality and change the
 * arrays, cardcheck decides whether any move remains, and playgame redraws the board buffer that
 * paint composites onto a fixed frame image. A background thread first loads the images and later
 * plays the closing text animation, with mtnum recording the phase.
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

public class wings extends Applet
	implements ActionListener, MouseListener, MouseMotionListener, Runnable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Per-card images indexed by card number 1–52, so index 0 stays unused; darkimg holds the same
	 * crops taken from the DarkFilter output and is drawn for selected cards.
	 */
	Image [] cardimg = new Image[54];
	Image [] darkimg = new Image[54];
	/**
	 * Card-back crops from back.gif; run caps backmax at this array's 13 slots.
	 */
	static Image [] backimg = new Image[13];
	Image cdimg,bkimg,dkimg;
	/**
	 * gfix draws on the full-panel frame image, gbf on the board buffer and gdr on the drag
	 * background snapshot; destroy disposes all three.
	 */
	Graphics gfix,gbf,gdr;
	Image imgfix,imgbf,imgdr;
	MediaTracker mt;
	/**
	 * mtnum tracks the thread phase: 0 while waiting for the two source sheets, 1 while waiting
	 * for the crops, 2 when the game is ready, and 3–17 while the closing text is being revealed.
	 */
	Thread th = null;
	int mtnum;

	/**
	 * Stock, te[0..tenum-1], with the top at tenum-1.
	 */
	int [] te = new int[30];
	/**
	 * Four foundations, one per column index: row 0 holds the suit, row 1 the rank (0 = empty) and
	 * row 2 the card number of the top card.
	 */
	int [][] di = new int[3][4];
	/**
	 * Eight tableau columns. ba[0][i] is the card count of column i and ba[1..count][i] are its
	 * cards from bottom to top, so a column holds at most 12 cards. For an empty column, reading
	 * the "top" at depth 0 yields the count, 0, which then means empty column.
	 */
	int [][] ba = new int[13][8];
	/**
	 * Reserve pile of 13 cards with the top at honum-1; only the top is playable.
	 */
	int [] ho = new int[13];
	/**
	 * Waste pile, with the top at stnum-1.
	 */
	int [] st = new int[30];
	/**
	 * Static rule settings and card sizes: stfl is the suit rule, bafl the empty-column rule and
	 * sqfl the run-move rule. actionPerformed reads chngfl after the settings dialog returns.
	 */
	static int cdw,cdh,backmax,backnum,stfl,bafl,sqfl;
	static boolean chngfl,tefl,msgfl;
	/**
	 * w is the horizontal gap between columns and h the vertical step of overlapped cards; difst
	 * is the rank every foundation must start with, taken from the first dealt card.
	 */
	int w,h,tenum,stnum,dinum,honum,difst;
	int teset;
	Button trybt,setbt;
	int tex,tey,dix,diy,stx,sty,hox,hoy;
	int [][] baxy = new int[2][8];

	/**
	 * Area hit by the current press: 0 none, 1 column, 2 stock, 3 waste, 4 foundation, 5 reserve;
	 * rlspl in mouseReleased uses the same codes.
	 */
	int prspl;
	/**
	 * Pressed column (or foundation) index and card depth within the column, 0 for an empty
	 * column.
	 */
	int chox,choy;
	boolean chofl,drgst;
	/**
	 * drx/dry is the drawn top-left of the dragged card, distx/disty the pointer offset inside it
	 * at press, and dr1stx/dr1sty the press point used to tell a click from a drag.
	 */
	int drx,dry,distx,disty,dr1stx,dr1sty;
	boolean dspfl,finishfl;
	/**
	 * Click selection: bfpl uses the prspl codes, bfx is the column and bfy the first selected
	 * depth; chofl says a selection exists.
	 */
	int bfx,bfy,bfpl;
	/**
	 * Hint mode, entered by two right clicks in the corner and left on any mouse move; hntcnt
	 * counts those clicks.
	 */
	boolean hntfl;
	int hntcnt;

	/**
	 * Offset at which the board buffer is drawn on the panel; mouse coordinates are reduced by it
	 * before hit-testing.
	 */
	final int zx = 8;
	final int zy = 38;
	int allx,ally;
	
	Font f1 = new Font("TimesRoman",Font.BOLD,30);
	String kans = "CONGRATULATION!";
	int kanlen = getFontMetrics(f1).stringWidth(kans);
	
	public void init(){
		// Board size is the panel minus the side margins and the title and footer bands; both back
		// buffers use this size.
		allx = getSize().width - zx*2;
		ally = getSize().height - 61;
		setLayout(null);

		setBackground(new Color(208,158,0));
		setForeground(Color.black);
		imgfix = createImage(getSize().width,getSize().height);
		gfix = imgfix.getGraphics();		//パネル
		// The last background set here is what getBackground returns later, so board clears use
		// this green and maru's inner disc matches it.
		setBackground(new Color(0,128,0));
		setForeground(Color.black);
		imgbf = createImage(allx,ally);
		gbf = imgbf.getGraphics();
		imgdr = createImage(allx,ally);
		gdr = imgdr.getGraphics();
		dspfl = true;
		mtnum = 0;
		add(trybt= new Button("開　始"));
		trybt.setBounds(50,10,60,20);
		add(setbt= new Button("設　定"));
		setbt.setBounds(130,10,60,20);
		trybt.addActionListener(this);
		setbt.addActionListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);

		// Both sheets share tracker id 0, and run polls that id before slicing because their
		// widths are unknown until loading ends.
		mt = new MediaTracker(this);
		cdimg = getImage(getCodeBase(),"trump.gif");
		mt.addImage(cdimg, 0);
		bkimg = getImage(getCodeBase(),"back.gif");
		mt.addImage(bkimg, 0);
		
		backnum = 1;

		// The frame is drawn once here; after that only the board area changes, through paint.
		dspset(gfix);

	}

	/**
	 * Slices the sheets, sizes the layout from the card size, deals a game and fixes the column
	 * origins; run calls it only after id 0 has loaded, so cdw and cdh are already set.
	 */
	public void cardini(){
		// A fresh tracker is used so that id 1 covers only these derived images.
		mt = new MediaTracker(this);
		ImageFilter filter = new DarkFilter();
		ImageProducer producer = new FilteredImageSource(
			cdimg.getSource(),filter);
		dkimg = createImage(producer);
		mt.addImage(dkimg, 1);
		int i,j,k;
		for(i=0;i<4;i++){
			for(j=0;j<13;j++){
				// Row i is the suit and column j the rank, giving k = i*13+j+1; for example, i=2,
				// j=0 is card 27, which decodes back to suit 2, rank 1.
				k = i*13+j+1;
				cardimg[k] = createImage(new FilteredImageSource(
					cdimg.getSource(),new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
				darkimg[k] = createImage(new FilteredImageSource(
					dkimg.getSource(),new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
				mt.addImage(cardimg[k], 1);
				mt.addImage(darkimg[k], 1);
			}
		}
		for(i=0;i<backmax;i++){
			backimg[i] = createImage(new FilteredImageSource(
				bkimg.getSource(),new CropImageFilter(i*cdw,0,cdw,cdh)));
				mt.addImage(backimg[i], 1);
		}
		// Nine card slots and eight gaps fill the width, and two card heights plus 15 overlap
		// steps fill the height, leaving 10 and 20 px of slack.
		w = (allx - cdw*9 - 10)/8;
		h = (ally - cdh*2 - 20)/15;

		// bax centres the nine slots: columns 0–3 take slots 0–3, the reserve takes slot 4 and
		// columns 4–7 take slots 5–8.
		int bax = (allx-9*cdw-w*8)/2;		//場センター
		// The four foundations start half a slot left of slot 3, which puts their midpoint at slot
		// 4 plus cdw/2, centred over the reserve.
		dix = bax + 3*(cdw+w)-cdw+cdw/2-w/2;	//山X
		// The stock sits at the bottom under slot 3 and the waste under slot 5.
		tex = bax + 3*(cdw+w);				//引きX
		hox = tex + cdw+w;					//手札X
		stx = hox + cdw+w;					//捨てX
		diy = 5;								//山Y
		int bay = diy + cdh + 10;			//場Y
		hoy = bay;
		tey = ally - 5 - cdh;				//引きY
		sty = tey;
		tefl = false;
		stfl = 0;
		bafl = 2;
		sqfl =0;
		msgfl = true;
		restart();
	
		// Columns 0–3 step down from right to left by (3-i)*h, and columns 4–7 step down from left
		// to right by (i-4)*h, so the two outer columns start lowest.
		for(i=0;i<8;i++){
			if(i<4){
				baxy[0][i] = bax + i*(cdw+w);
				baxy[1][i] = bay + (3-i)*h;
			}else{
				baxy[0][i] = bax + (i+1)*(cdw+w);
				baxy[1][i] = bay + (i-4)*h;
			}
		}
	}

	/**
	 * Clears every pile and the selection and hint state, then deals again; mtnum goes back to 2
	 * so a finished game can replay the closing animation.
	 */
	public void restart(){
		int i,j;
		for(i=0;i<4;i++){
			for(j=0;j<3;j++){
				di[j][i] = 0;
			}
		}
		for(i=0;i<30;i++){
			te[i] = 0;
			st[i] = 0;
		}
		for(i=0;i<8;i++){
			for(j=0;j<13;j++){
				ba[j][i] = 0;
			}
		}
		for(i=0;i<13;i++){
			ho[i] = 0;
		}
		prspl = 0;
		finishfl = true;
		chofl = false;
		hntfl= false;
		hntcnt = 0;

		mtnum = 2;
		// Re-deals until cardcheck reports a move. cardcheck returns true while the stock holds
		// cards, and cardset leaves 30 there, so one deal satisfies it.
		do{ cardset();
		}while(cardcheck() != true);
	}

	public void cardset(){
		int i,j,k,num;
		int [] rd = new int[52];
		for(i=0;i<52;i++){
			rd[i] = i+1;
		}
		for(i=0;i<51;i++){
			// Each step swaps position i with a uniform pick among positions i..51, a Fisher–Yates
			// shuffle of the numbers 1–52.
			num = (int)(Math.random()*(52-i));
			k=rd[num+i];rd[num+i]=rd[i];rd[i]=k;
		}
		// rd[0] seeds foundation 0 and fixes difst; for example, card 40 gives rank 39%13+1 = 1
		// and suit 39/13 = 3.
		num = rd[0];
		di[2][0] = num;
		difst=(num-1)%13+1;
		di[1][0] = difst;
		di[0][0] = (num-1)/13;
		// rd[1..8] give each column one card, rd[9..21] fill the reserve and rd[22..51] the stock:
		// 1+8+13+30 = 52.
		for(i=0;i<8;i++){
			ba[1][i] = rd[i+1];
			ba[0][i] = 1;
		}
		for(i=0;i<13;i++){
			ho[i] = rd[i+9];
		}
		for(i=0;i<30;i++){
			te[i] = rd[i+22];
		}
		tenum = 30;
		honum = 13;
		stnum = 0;
		teset = 0;
		dinum = 1;
		return;
	}

	public void paint(Graphics g){
		// The board buffer is copied into the frame image first, so the screen receives both in a
		// single draw.
		gfix.drawImage(imgbf,zx,zy,this);
		g.drawImage(imgfix,0,0,this);
	}

	/**
	 * Overridden so the default clear-before-paint does not blank the screen between frames.
	 */
	public void update(Graphics g){paint(g);}

	public void start(){
		// Launches the loader only while loading is unfinished; once mtnum reaches 2, playgame
		// starts the thread instead.
		if(th == null && mtnum < 2){
			th = new Thread(this);
			th.start();
		}
		repaint();
	}

	public void stop(){
		// th is dropped only after loading; run's loops never consult th.
		if(th != null && mtnum >= 2){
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

	/**
	 * The phase depends on mtnum: below 2 the thread loads and prepares the game, and at exactly 2
	 * it plays the closing text animation.
	 */
	public void run(){
		int i;
		if(mtnum < 2){
			dspfl = true;
			// Polls every 500 ms, redrawing the blinking message each time, until both source
			// sheets are loaded.
			while(!mt.checkID(0,true)){
				openwait(gbf);
				try{ Thread.sleep(500);
				}catch(InterruptedException e){
				}
			}
			// The sheet is 13 cards wide and 4 high; adding 1 before dividing tolerates a sheet
			// one pixel short, e.g. a width of 935 gives 936/13 = 72.
			cdw = (cdimg.getWidth(this)+1)/13;
			cdh = (cdimg.getHeight(this)+1)/4;
			backmax = (bkimg.getWidth(this)+1)/cdw;
			if(backmax > 13){ backmax = 13;}
			openwait(gbf);
			mtnum = 1;
			this.cardini();
			while(!mt.checkID(1,true)){
				openwait(gbf);
				try{ Thread.sleep(500);
				}catch(InterruptedException e){
				}
			}
			// With mtnum at 2, stop clears th, so a later start does not relaunch the loader.
			mtnum = 2;
			stop();
			playgame(gbf);
		}else if(mtnum == 2){
			// Fifteen steps raise mtnum from 2 to 17, and kansei shows mtnum-2 characters, from 1
			// up to all 15 of kans. mtnum then stays at 17, so later playgame calls draw the full
			// text instead of starting another thread.
			for(i=0;i<15;i++){
				mtnum++;
				kansei(gbf);
				try{ Thread.sleep(150);
				}catch(InterruptedException e){
				}
			}
				stop();
		}
		return;
	}

	public void openwait(Graphics g){		// ロード中表示
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.setColor(new Color(255,255,0));
		// dspfl flips on each call, so the text is drawn on every other 500 ms poll and appears to
		// blink.
		if(dspfl == false){
			dspfl = true;
		}else{
			dspfl = false;
			if(mtnum==0){
				g.drawString("Loading .....",(allx-130)/2,(ally-120)/2);
			}else{
				g.drawString("Setting .....",(allx-130)/2,(ally-120)/2);
			}
		}
		repaint();
	}

	public void kansei(Graphics g){		// ジングル
		// Draws over the board without clearing it; each longer prefix covers the previous one.
		g.drawString(kans.substring(0,mtnum-2),(allx-kanlen)/2,ally/2);
		repaint();
	}

	/**
	 * Draws the static frame: a gold fill, a border, a title band ending at y=35, the footer text
	 * and a two-pixel bevel around the board area, darker on the top and left and lighter on the
	 * right and bottom.
	 */
	public void dspset(Graphics g){
		g.setColor(new Color(208,158,0));
		g.fillRect(0,0,getSize().width,getSize().height);
		g.setColor(Color.black);
		g.drawRect(5,5,getSize().width-11,getSize().height-11-15);
		g.drawLine(5,35,allx+10,35);
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.drawString("W     I     N     G     S",allx-485,30);
		g.setFont(new Font("TimesRoman",Font.PLAIN,12));
		g.drawString("W i n g s  Ver1.1",15,ally+54);
		g.drawString("Copyright (c) 2007- Sora  All rights reserved",allx-235,ally+54);

		// アウトライン

		// 上の辺
		g.setColor(new Color(0,96,0));
		g.drawLine(6,36,allx+9,36);
		g.drawLine(6,37,allx+8,37);
		// 左の辺
		g.drawLine(6,38,6,ally+39);
		g.drawLine(7,38,7,ally+38);
		// 右の辺→下の辺
		g.setColor(new Color(0,158,0));
		g.drawLine(allx+9,37,allx+9,ally+39);
		g.drawLine(allx+8,38,allx+8,ally+39);
		g.drawLine(8,ally+38,allx+7,ally+38);
		g.drawLine(7,ally+39,allx+7,ally+39);

	}

	/**
	 * Repaints the whole board buffer from the pile arrays. It darkens the selected source, marks
	 * an empty stock, prints the no-move message when finishfl is false and handles the finish
	 * once all 52 cards are on foundations.
	 */
	public void playgame(Graphics g){
		int i,j;
		int prx,pry,mai;

		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		// Remaining count is 52 minus the cards already on foundations.
		g.drawString("残り枚数：" + (52-dinum),baxy[0][0],diy+20);

		g.setColor(new Color(0,158,0));
		if(tenum==0){ g.drawRect(tex,tey,cdw,cdh);}
		if(stnum==0){ g.drawRect(stx,sty,cdw,cdh);}
		for(i=0;i<4;i++){
			prx = dix+i*(cdw+w);
			if(di[1][i]==0){
				g.drawRect(prx,diy,cdw,cdh);
			}else{
				g.drawImage(cardimg[di[2][i]],prx,diy,this);
			}
		}
		for(i=0;i<8;i++){
			mai = ba[0][i];
			prx = baxy[0][i];
			pry = baxy[1][i];
			if(mai != 0){
				for(j=1;j<=mai;j++){
					// While a column is selected, every card from depth bfy up to the top is drawn
					// dark, showing the whole run that will move.
					if(chofl==true && bfpl==1
						&& i==bfx && j>=bfy){
						g.drawImage(darkimg[ba[j][i]],prx,pry+j*h-h,this);
					}else{
						g.drawImage(cardimg[ba[j][i]],prx,pry+j*h-h,this);
					}
				}
			}else{
				g.drawRect(prx,pry,cdw,cdh);
			}
		}
		if(honum != 0){
			for(i=0;i<honum;i++){
				if(chofl==true && bfpl==5
					&& i==honum-1){
					g.drawImage(darkimg[ho[i]],hox,hoy+i*h,this);
				}else{
					g.drawImage(cardimg[ho[i]],hox,hoy+i*h,this);
				}
			}
		}else{
			g.drawRect(hox,hoy,cdw,cdh);
		}

		// An empty stock shows an X after all 52 cards are home, when recycling is off (tefl
		// false) and teset is 0, or when recycling is on but the waste is empty; otherwise it
		// shows a circle.
		if(tenum==0){
			if(dinum==52){
				this.batu(g);
			}else{
				if(tefl==false){
					if(teset==0){
						this.batu(g);
					}else{
						this.maru(g);
					}
				}else{
					if(stnum>0){
						this.maru(g);
					}else{
						this.batu(g);
					}
				}
			}
			g.setColor(new Color(0,158,0));
		}else{
			if(chofl==true && bfpl==2){
				g.drawImage(darkimg[te[tenum-1]],tex,tey,this);
			}else{
				g.drawImage(cardimg[te[tenum-1]],tex,tey,this);
			}
		}
		if(stnum>0){
			if(chofl==true && bfpl==3){
				g.drawImage(darkimg[st[stnum-1]],stx,sty,this);
			}else{
				g.drawImage(cardimg[st[stnum-1]],stx,sty,this);
			}
		}
		if(finishfl == false){
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman",Font.BOLD,14));
			g.drawString("これ以上、置けません。",baxy[0][0],diy+50);
		}
		// mtnum==2 means the animation has not run since the last deal, so a thread is started;
		// once it has run, mtnum is 17 and the text is drawn directly.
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
	 * Draws a thick red X over the stock slot as seven lines per diagonal, each shifted one pixel,
	 * inside a cdw-sized square centred vertically on the card.
	 */
	public void batu(Graphics g){
		g.setColor(Color.red);
		int xx1 = tex+10;
		int yy1 = tey+10+cdh/2-cdw/2;
		int xx2 = tex+cdw-16;
		int yy2 = tey+cdh/2+cdw/2-10;
		g.drawLine(xx1+0,yy1,xx2+0,yy2);
		g.drawLine(xx1+1,yy1,xx2+1,yy2);
		g.drawLine(xx1+2,yy1,xx2+2,yy2);
		g.drawLine(xx1+3,yy1,xx2+3,yy2);
		g.drawLine(xx1+4,yy1,xx2+4,yy2);
		g.drawLine(xx1+5,yy1,xx2+5,yy2);
		g.drawLine(xx1+6,yy1,xx2+6,yy2);
		g.drawLine(xx1+0,yy2,xx2+0,yy1);
		g.drawLine(xx1+1,yy2,xx2+1,yy1);
		g.drawLine(xx1+2,yy2,xx2+2,yy1);
		g.drawLine(xx1+3,yy2,xx2+3,yy1);
		g.drawLine(xx1+4,yy2,xx2+4,yy1);
		g.drawLine(xx1+5,yy2,xx2+5,yy1);
		g.drawLine(xx1+6,yy2,xx2+6,yy1);
	}

	/**
	 * A bright green disc with a board-coloured disc 5 px inside it, leaving a ring.
	 */
	public void maru(Graphics g){
		g.setColor(new Color(0,255,0));
		g.fillOval(tex+10,tey+10+cdh/2-cdw/2,cdw-20,cdw-20);
		g.setColor(new Color(0,128,0));
		g.fillOval(tex+15,tey+15+cdh/2-cdw/2,cdw-30,cdw-30);
	}

	/**
	 * Starts the drag background in imgdr by clearing it and drawing the counter, the foundations
	 * and the message; one of the dragimg methods below then adds the rest of the board without
	 * the lifted cards.
	 */
	public void dragimgfx(Graphics g){
		int i;
		int prx;

		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		g.drawString("残り枚数：" + (52-dinum),baxy[0][0],diy+20);

		g.setColor(new Color(0,158,0));
		for(i=0;i<4;i++){
			prx = dix + i*(cdw+w);
			if(di[1][i] == 0){
				g.drawRect(prx,diy,cdw,cdh);
			}else{
				g.drawImage(cardimg[di[2][i]],prx,diy,this);
			}
		}
		if(finishfl == false){
			g.setColor(Color.red);
			g.drawString("これ以上、置けません。",baxy[0][0],diy+50);
		}
	}

	/**
	 * Draws the board as if the stock top were lifted: te[tenum-2] becomes the visible top, and
	 * with only one card left the empty-stock mark is shown.
	 */
	public void dragimgte(Graphics g){
		int i,j;
		int prx,pry,mai;

		g.setColor(new Color(0,158,0));
		if(tenum<2){g.drawRect(tex,tey,cdw,cdh);}
		if(stnum==0){g.drawRect(stx,sty,cdw,cdh);}
		for(i=0;i<8;i++){
			prx = baxy[0][i];
			pry = baxy[1][i];
			mai = ba[0][i];
			if(mai!=0){
				for(j=1;j<=mai;j++){
					g.drawImage(cardimg[ba[j][i]],prx,pry+j*h-h,this);
				}
			}else{
				g.drawRect(prx,pry,cdw,cdh);
			}
		}
		if(honum!=0){
			for(i=0;i<honum;i++){
				g.drawImage(cardimg[ho[i]],hox,hoy+i*h,this);
			}
		}else{
			g.drawRect(hox,hoy,cdw,cdh);
		}
		if(tenum==1){
			if(tefl==false){
				if(teset==0){
					this.batu(g);
				}else{
					this.maru(g);
				}
			}else{
				if(stnum>0){
					this.maru(g);
				}else{
					this.batu(g);
				}
			}
			g.setColor(new Color(0,158,0));
		}else{
			g.drawImage(cardimg[te[tenum-2]],tex,tey,this);
		}
		if(stnum>0){
			g.drawImage(cardimg[st[stnum-1]],stx,sty,this);
		}
	}

	public void dragimgba(Graphics g){
		int i,j;
		int prx,pry,mai;

		g.setColor(new Color(0,158,0));
		if(tenum==0){g.drawRect(tex,tey,cdw,cdh);}
		if(stnum==0){g.drawRect(stx,sty,cdw,cdh);}
		for(i=0;i<8;i++){
			prx = baxy[0][i];
			pry = baxy[1][i];
			mai = ba[0][i];
			if(mai==0){
				g.drawRect(prx,pry,cdw,cdh);
			}else{
				// Column chox is drawn only up to depth choy-1, and as an empty outline when the
				// lifted run starts at depth 1.
				if(chox!=i){
					for(j=1;j<=mai;j++){
						g.drawImage(cardimg[ba[j][i]],prx,pry+j*h-h,this);
					}
				}else{
					if(choy!=1){
						for(j=1;j<choy;j++){
							g.drawImage(cardimg[ba[j][i]],prx,pry+j*h-h,this);
						}
					}else{
						g.drawRect(prx,pry,cdw,cdh);
					}
				}
			}
		}
		if(honum!=0){
			for(i=0;i<honum;i++){
				g.drawImage(cardimg[ho[i]],hox,hoy+i*h,this);
			}
		}else{
			g.drawRect(hox,hoy,cdw,cdh);
		}
		if(tenum==0){
			if(dinum==52){
				this.batu(g);
			}else{
				if(tefl==false){
					if(teset==0){
						this.batu(g);
					}else{
						this.maru(g);
					}
				}else{
					if(stnum>0){
						this.maru(g);
					}else{
						this.batu(g);
					}
				}
			}
			g.setColor(new Color(0,158,0));
		}else{
			g.drawImage(cardimg[te[tenum-1]],tex,tey,this);
		}
		if(stnum>0){
			g.drawImage(cardimg[st[stnum-1]],stx,sty,this);
		}
	}

	/**
	 * Draws the board as if the waste top were lifted, so st[stnum-2] becomes the visible top.
	 */
	public void dragimgst(Graphics g){
		int i,j;
		int prx,pry,mai;

		g.setColor(new Color(0,158,0));
		if(tenum==0){g.drawRect(tex,tey,cdw,cdh);}
		if(stnum<2){g.drawRect(stx,sty,cdw,cdh);}
		for(i=0;i<8;i++){
			prx = baxy[0][i];
			pry = baxy[1][i];
			mai = ba[0][i];
			if(mai!=0){
				for(j=1;j<=mai;j++){
					g.drawImage(cardimg[ba[j][i]],prx,pry+j*h-h,this);
				}
			}else{
				g.drawRect(prx,pry,cdw,cdh);
			}
		}
		if(honum!=0){
			for(i=0;i<honum;i++){
				g.drawImage(cardimg[ho[i]],hox,hoy+i*h,this);
			}
		}else{
			g.drawRect(hox,hoy,cdw,cdh);
		}
		if(tenum==0){
			if(tefl==false){
				if(teset==0){
					this.batu(g);
				}else{
					this.maru(g);
				}
			}else{
				if(stnum>0){
					this.maru(g);
				}else{
					this.batu(g);
				}
			}
			g.setColor(new Color(0,158,0));
		}else{
			g.drawImage(cardimg[te[tenum-1]],tex,tey,this);
		}
		if(stnum>1){
			g.drawImage(cardimg[st[stnum-2]],stx,sty,this);
		}
	}

	/**
	 * Draws the board as if the reserve top were lifted, so only honum-1 reserve cards appear.
	 */
	public void dragimgho(Graphics g){
		int i,j;
		int prx,pry,mai;

		g.setColor(new Color(0,158,0));
		if(tenum==0){g.drawRect(tex,tey,cdw,cdh);}
		if(stnum==0){g.drawRect(stx,sty,cdw,cdh);}
		for(i=0;i<8;i++){
			prx = baxy[0][i];
			pry = baxy[1][i];
			mai = ba[0][i];
			if(mai!=0){
				for(j=1;j<=mai;j++){
					g.drawImage(cardimg[ba[j][i]],prx,pry+j*h-h,this);
				}
			}else{
				g.drawRect(prx,pry,cdw,cdh);
			}
		}
		if(honum!=1){
			for(i=0;i<honum-1;i++){
				g.drawImage(cardimg[ho[i]],hox,hoy+i*h,this);
			}
		}else{
			g.drawRect(hox,hoy,cdw,cdh);
		}
		if(tenum==0){
			if(tefl==false){
				if(teset==0){
					this.batu(g);
				}else{
					this.maru(g);
				}
			}else{
				if(stnum>0){
					this.maru(g);
				}else{
					this.batu(g);
				}
			}
			g.setColor(new Color(0,158,0));
		}else{
			g.drawImage(cardimg[te[tenum-1]],tex,tey,this);
		}
		if(stnum>0){
			g.drawImage(cardimg[st[stnum-1]],stx,sty,this);
		}
	}

	/**
	 * Each drag event copies the snapshot back into the board buffer and draws the lifted card at
	 * drx,dry, so no full redraw is needed while moving.
	 */
	public void dragamete(Graphics g){
		g.drawImage(imgdr,0,0,this);
		g.drawImage(cardimg[te[tenum-1]],drx,dry,this);
	}

	public void dragameba(Graphics g){
		g.drawImage(imgdr,0,0,this);
		int i;
		int mai = ba[0][chox];
		// The run from depth choy to the top is drawn h apart, keeping its fanned look.
		for(i=choy;i<=mai;i++){
			g.drawImage(cardimg[ba[i][chox]],drx,dry+(i-choy)*h,this);
		}
	}

	public void dragamest(Graphics g){
		g.drawImage(imgdr,0,0,this);
		g.drawImage(cardimg[st[stnum-1]],drx,dry,this);
	}

	public void dragameho(Graphics g){
		g.drawImage(imgdr,0,0,this);
		g.drawImage(cardimg[ho[honum-1]],drx,dry,this);
	}

	public void actionPerformed(ActionEvent e){
		// The first button re-deals and redraws at once.
		if(e.getSource() == trybt){
			restart();
			playgame(gbf);
		}else if(e.getSource() == setbt){
			// chngfl is cleared before the dialog opens and tested after setVisible returns; a new
			// game is dealt only if it came back true.
			chngfl = false;
			SetWng setei = new SetWng(getFrame(),"設　　定　　変　　更",true);
			setei.setVisible(true);
			if(chngfl==true){
				chngfl = false;
				restart();
				playgame(gbf);
			}
		}
	}

	/**
	 * Hit-tests the press in board coordinates and records the source in prspl, chox and choy,
	 * along with the pointer offset; nothing moves until mouseReleased.
	 */
	public void mousePressed(MouseEvent e){
		int x = e.getX()-zx;
		int y = e.getY()-zy;
		drgst = true;
		int i,j;
		int sitenx=0,siteny=0,mai,taka;
		prspl=0; chox=0; choy=0;
		dr1stx = x;
		dr1sty = y;

		int yy = 0;
		findba:{
			for(i=0;i<8;i++){
				sitenx = baxy[0][i];
				yy = baxy[1][i];
				if(x>=sitenx && x<sitenx+cdw){
					mai = ba[0][i];
					if(mai!=0){
						// Each covered card exposes only an h-high strip and the top card its full
						// height, so the first strip containing y wins; e.g. with h=20 and a
						// 3-card column at yy=100, y=125 hits depth 2 (120..140).
						for(j=1;j<=mai;j++){
							taka = h;
							if(j==mai){ taka = cdh;}
							siteny = yy + j*h - h;
							if(y>siteny && y<siteny+taka){
								distx = x - sitenx;
								disty = y - siteny;
								chox=i; choy=j; prspl=1;
								break findba;
							}
						}
					}else{
						// An empty column is hit anywhere inside its card-sized outline and is
						// recorded as depth 0.
						if(y>=yy && y<yy+cdh){
							chox=i; choy=0; prspl=1;
							break findba;
						}
					}
				}
			}
		}	//findba.end
		if(prspl==0){
			if(x>=tex && x<tex+cdw
				&& y>=tey && y<tey+cdh){
				distx = x - tex;
				disty = y - tey;
				prspl=2;
			}else if(x>=stx && x<stx+cdw
				&& y>=sty && y<sty+cdh){
				distx = x - stx;
				disty = y - sty;
				prspl=3;
			}else if(x>=dix && x<dix+cdw*4+w*3
				&& y>=diy && y<diy+cdh){
				finddi:{
					for(i=0;i<4;i++){
						sitenx = dix+i*(cdw+w);
						if(x>=sitenx && x<sitenx+cdw){
							prspl=4;
							chox = i;
							break finddi;
						}
					}
				}
			}
			// The reserve's hit area is its top card, drawn at hoy+(honum-1)*h.
			if(x>=hox && x<hox+cdw){
				siteny = hoy + honum*h - h;
				if(y>=siteny && y<siteny+cdh){
					distx = x - hox;
					disty = y - siteny;
					prspl=5;
				}
			}
		}
	}

	/**
	 * Hit-tests the release the same way into rlspl, canx and cany. A click either acts on a
	 * source directly or completes a pending selection, while a drag moves cards from the press
	 * source to the release target; afterwards finishfl is recomputed and the board redrawn.
	 */
	public void mouseReleased(MouseEvent e){
		int x = e.getX()-zx;
		int y = e.getY()-zy;
		int i,j;
		int sitenx=0,siteny=0;
		int rlspl=0;
		int canx=0,cany=0,mai,taka;

		int yy = 0;
		findba:{
			for(i=0;i<8;i++){
				sitenx = baxy[0][i];
				yy = baxy[1][i];
				if(x>=sitenx && x<sitenx+cdw){
					mai = ba[0][i];
					if(mai!=0){
						for(j=1;j<=mai;j++){
							taka = h;
							if(j==mai){ taka = cdh;}
							siteny = yy + j*h - h;
							if(y>siteny && y<siteny+taka){
								canx=i; cany=j; rlspl=1;
								break findba;
							}
						}
					}else{
						if(y>=yy && y<yy+cdh){
							canx=i; cany=0; rlspl=1;
							break findba;
						}
					}
				}
			}
		}	//findba.end
		if(rlspl==0){
			if(x>=tex && x<tex+cdw
				&& y>=tey && y<tey+cdh){
				rlspl=2;
			}else if(x>=stx && x<stx+cdw
				&& y>=sty && y<sty+cdh){
				rlspl=3;
			}else if(x>=dix && x<dix+cdw*4+w*3
				&& y>=diy && y<diy+cdh){
				finddi:{
					for(i=0;i<4;i++){
						sitenx = dix+i*(cdw+w);
						if(x>=sitenx && x<sitenx+cdw){
							rlspl=4;
							canx = i;
							break finddi;
						}
					}
				}
			}
			if(x>=hox && x<hox+cdw){
				siteny = hoy + honum*h - h;
				if(y>=siteny && y<siteny+cdh){
					rlspl=5;
				}
			}
		}
		sitenx = Math.abs(x-dr1stx);
		siteny = Math.abs(y-dr1sty);
		// Counts as a click only if the pointer moved less than 7 px on both axes and press and
		// release hit the same area, column and depth.
		if(sitenx<7 && siteny<7
			&& prspl>0 && chox==canx
			&& cany==choy && prspl==rlspl){
			if(chofl==false){
				switch(rlspl){
					case 1:
						mai = ba[0][canx];
						boolean okfl = false;
						if(mai>0){
							// Clicking a column's top card sends it to a foundation when possible
							// and otherwise selects it; deeper cards can only be selected, at
							// depth 1 when sqfl is 1 and at any depth when sqfl is 2.
							if(mai==cany){
								int num = ba[cany][canx];
								if(daiken(num,1,canx,true,0)==false){
									okfl = true;
								}
							}else if(sqfl==1){
								if(cany==1){
									okfl = true;
								}
							}else if(sqfl==2){
								okfl = true;
							}
							if(okfl==true){
								chofl = true;
								bfx = canx; bfy = cany; bfpl = 1;
							}
						}
						break;
					case 2:
						if(tenum>0){
							if(daiken(te[tenum-1],2,2,true,0)==false){
								chofl = true;
								bfpl = 2;
							}
						}else if(tefl==true){
							// 捨て札を裏返して引き札に戻す
							for(i=0;i<stnum;i++){
								// The waste goes back in reversed order: st[0], the first card
								// discarded, lands at te[stnum-1] and so becomes the stock's top.
								te[stnum-i-1] = st[i];
								st[i] = 0;
							}
							tenum = stnum;
							stnum = 0;
						}
						break;
					case 3:
						if(stnum>0){
							int num = st[stnum-1];
							if(daiken(num,3,1,true,0)==false){
								chofl = true; bfpl = 3;
							}
						}else if(stnum==0 && tenum>0){
							// Clicking the empty waste turns the stock's top card onto it.
							tenum--;
							st[stnum] = te[tenum];
							stnum++;
						}
						break;
					case 5:
						if(honum>0){
							int num = ho[honum-1];
							if(daiken(num,5,1,true,0)==false){
								chofl = true; bfpl = 5;
							}
						}
						break;
				}
			}else{
				switch(rlspl){
					case 1:
						mai = ba[0][canx];
						// A selection lands only on a column's top card or on an empty column; for
						// an empty column, cany and mai are 0 and nxnum reads the count row, 0,
						// which checkset treats as the empty-column case.
						if(mai==cany){
							int nxnum = ba[cany][canx];
							switch(bfpl){
								case 1:
									int bfnum = ba[bfy][bfx];
									// Cards from depth bfy to the top move together in order, and
									// the target may hold at most 12 cards; e.g. moving depths 3–5
									// of a 5-card column onto a 4-card column gives num 3 and
									// fills depths 5–7.
									int num = ba[0][bfx]-bfy+1;
									boolean chk = checkset(nxnum,bfnum,0,true);
									if(chk&(mai+num<=12)){
										for(i=0;i<num;i++){
											ba[mai+i+1][canx] = ba[bfy+i][bfx];
											ba[bfy+i][bfx] = 0;
										}
										ba[0][canx] += num;
										ba[0][bfx] -= num;
									}
									break;
								case 2:
									bfnum = te[tenum-1];
									chk = checkset(nxnum,bfnum,0,true);
									if(chk&(mai<12)){
										tenum--;
										ba[mai+1][canx] = te[tenum];
										te[tenum] = 0;
										ba[0][canx]++;
									}
									break;
								case 3:
									bfnum = st[stnum-1];
									chk = checkset(nxnum,bfnum,0,true);
									if(chk&(mai<12)){
										stnum--;
										ba[mai+1][canx] = st[stnum];
										st[stnum] = 0;
										ba[0][canx]++;
									}
									break;
								case 5:
									bfnum = ho[honum-1];
									chk = checkset(nxnum,bfnum,0,true);
									if(chk&(mai<12)){
										honum--;
										ba[mai+1][canx] = ho[honum];
										ho[honum] = 0;
										ba[0][canx]++;
									}
									break;
							}
						}
						break;
					case 3:
						// A stock selection dropped on the waste is turned over without any rule
						// check.
						if(bfpl==2){
							tenum--;
							st[stnum] = te[tenum];
							stnum++;
							te[tenum] = 0;
						}
						break;
					case 4:
						int num;
						switch(bfpl){
							case 1:
								num = ba[bfy][bfx];
								// The foundation is passed as canx+1 because daiken reads a dp of
								// 0 as "search all"; a column card must be its column's top.
								if(bfy==ba[0][bfx]) daiken(num,1,bfx,true,canx+1);
								break;
							case 2:
								num = te[tenum-1];
								daiken(num,2,2,true,canx+1);
								break;
							case 3:
								num = st[stnum-1];
								daiken(num,3,1,true,canx+1);
								break;
							case 5:
								num = ho[honum-1];
								daiken(num,5,1,true,canx+1);
								break;
						}
						break;
				}
				// A second click always clears the selection, whether or not the move succeeded.
				chofl = false; bfx = 0; bfy = 0; bfpl = 0;
			}
		}else{
			// Drag moves mirror the click-with-selection branch but take the source from the press
			// and re-check that it is non-empty; while a selection is pending, a drag does
			// nothing.
			if(chofl==false){
				switch(rlspl){
					case 1:
						mai = ba[0][canx];
						if(mai==cany){
							int nxnum = ba[cany][canx];
							switch(prspl){
								case 1:
									int num;
									int nn = ba[0][chox];
									boolean okfl = false;
									if(nn==choy){
										okfl = true;
									}else if(sqfl==1){
										if(choy==1){
											okfl = true;
										}
									}else if(sqfl==2){
										okfl = true;
									}
									int bfnum = ba[choy][chox];
									if(okfl==true && bfnum>0){
										num = nn - choy + 1;
										boolean chk = checkset(nxnum,bfnum,0,true);
										if(chk&(mai+num<=12)){
											for(i=0;i<num;i++){
												ba[mai+i+1][canx] = ba[choy+i][chox];
												ba[choy+i][chox] = 0;
											}
											ba[0][canx] += num;
											ba[0][chox] -= num;
										}
									}
									break;
								case 2:
									if(tenum>0){
										bfnum = te[tenum-1];
										boolean chk = checkset(nxnum,bfnum,0,true);
										if(chk&(mai<12)){
											tenum--;
											ba[mai+1][canx] = te[tenum];
											te[tenum] = 0;
											ba[0][canx]++;
										}
									}
									break;
								case 3:
									if(stnum>0){
										bfnum = st[stnum-1];
										boolean chk = checkset(nxnum,bfnum,0,true);
										if(chk&(mai<12)){
											stnum--;
											ba[mai+1][canx] = st[stnum];
											st[stnum] = 0;
											ba[0][canx]++;
										}
									}
									break;
								case 5:
									if(honum>0){
										bfnum = ho[honum-1];
										boolean chk = checkset(nxnum,bfnum,0,true);
										if(chk&(mai<12)){
											honum--;
											ba[mai+1][canx] = ho[honum];
											ho[honum] = 0;
											ba[0][canx]++;
										}
									}
									break;
							}
						}
						break;
					case 3:
						if(prspl==2 && tenum>0){
							tenum--;
							st[stnum] = te[tenum];
							stnum++;
							te[tenum] = 0;
						}
						break;
					case 4:
						int num;
						switch(prspl){
							case 1:	//場
								num = ba[choy][chox];
								if(num>0 && choy==ba[0][chox]){
									daiken(num,1,chox,true,canx+1);
								}
								break;
							case 2:	//引き
								if(tenum>0){
									num = te[tenum-1];
									daiken(num,2,2,true,canx+1);
								}
								break;
							case 3:	//捨て
								if(stnum>0){
									num = st[stnum-1];
									daiken(num,3,1,true,canx+1);
								}
								break;
							case 5:	//手札
								if(honum>0){
									num = ho[honum-1];
									daiken(num,5,1,true,canx+1);
								}
								break;
						}
						break;
				}
				chofl = false;
			}
		}
		// A false finishfl makes playgame print the no-more-moves message.
		finishfl = cardcheck();
		playgame(gbf);
	}

	public void mouseClicked(MouseEvent e){
		int x = e.getX();
		int y = e.getY();
		int p = e.getButton();

		// Hint trigger: a right-button click in raw coordinates (no zx/zy offset), right of the
		// board and within the top 10 px; two such clicks with no mouse move between them.
		if(x>allx+10 && y<10 && p==3){
			hntcnt++;
			if(hntcnt==2){
				chofl = false;
				bfpl=0; bfx=0; bfy=0;
				hntcnt = 0;
				hntfl = true;
				// With hntfl set, cardcheck stores the source of the first move it finds as a
				// selection, which playgame then draws darkened.
				cardcheck();
				playgame(gbf);
			}
		}
	}

	public void mouseMoved(MouseEvent e){
		// Any movement cancels a half-entered hint and leaves hint mode.
		hntcnt = 0;
		hntfl = false;
	}

	public void mouseEntered(MouseEvent e){
	}

	public void mouseExited(MouseEvent e){
	}

	public void mouseDragged(MouseEvent e){
		int x = e.getX()-zx;
		int y = e.getY()-zy;
		// Dragging is ignored while a click selection is pending and for foundations, which have
		// no case below.
		if(prspl>0 && chofl==false){
			drx = x - distx;
			dry = y - disty;
			// The board-without-source snapshot is built once per press (mousePressed sets drgst);
			// later events only copy it back and draw the lifted cards.
			if(drgst==true){
				drgst = false;
				this.dragimgfx(gdr);
				switch(prspl){
					case 1:
						int mai = ba[0][chox];
						if(mai>0){
							this.dragimgba(gdr);
						}
						break;
					case 2:
						if(tenum>0){
							this.dragimgte(gdr);
						}
						break;
					case 3:
						if(stnum>0){
							this.dragimgst(gdr);
						}
						break;
					case 5:
						if(honum>0){
							this.dragimgho(gdr);
						}
						break;
				}
			}
			switch(prspl){
				case 1:
					int mai = ba[0][chox];
					if(mai>0){
						dragameba(gbf);
					}
					break;
				case 2:
					if(tenum>0){
						dragamete(gbf);
					}
					break;
				case 3:
					if(stnum>0){
						dragamest(gbf);
					}
					break;
				case 5:
					if(honum>0){
						dragameho(gbf);
					}
					break;
			}
			repaint();
		}
	}

	/**
	 * Returns whether card bn may go on card nn, where nn 0 means an empty column. ud picks the
	 * direction (0 descending, 1 ascending, 2 either), akfl lets rank wrap between King and Ace,
	 * and stfl then filters the suits. Every call in this class passes ud 0 and akfl true.
	 */
	public boolean checkset(int nn,int bn,int ud,boolean akfl){
		boolean flg = false;
		if(bn>0){
			boolean ofl; ofl = false;
			int nc,ns,bc,bs;
			nc = (nn-1) % 13 + 1;
			ns = (nn-1) / 13;
			bc = (bn-1) % 13 + 1;
			bs = (bn-1) / 13;
			// For an empty column, bafl 1 accepts only Kings, 2 accepts anything and 3 accepts
			// only the rank just below difst, which is King when difst is Ace; any other bafl
			// accepts nothing.
			if(nn==0){
				switch(bafl){
					case 1: //Kのみ
						if(bc==13){ flg = true;}
						break;
					case 2: //全くの自由
						flg = true; break;
					case 3: //台札の開始ランクの1つ下のみ
						if(difst==1){
							if(bc==13){ flg = true;}
						}else{
							if(bc==difst-1){ flg = true;}
						}
						break;
				}
			}else if(bc>0){
				switch(ud){
					case 0: // ↓A=14
						// Descending, the moving card must be one rank lower; an Ace target counts
						// as 14, so a King fits on it (13+1 == 14).
						if(akfl==true && nc==1){ nc = 14;}
						if(bc+1==nc){ ofl = true;}
						break;
					case 1: // ↑K=0
						if(akfl==true && nc==13){ nc = 0;}
						if(bc-1==nc){ ofl = true;}
						break;
					case 2: // ↑K=0→A=14
						if(akfl==true &&
							((bc==1 && nc==13) ||
							(bc==13 && nc==1))){ ofl = true;
						}
						if(ofl==false){
							if(bc-1==nc || bc+1==nc){ ofl = true;}
						}
						break;
				}
				if(ofl==true){
					// The suit index 0–3 is compared directly (stfl 0), by parity (1 needs
					// different parity, 2 the same) or not at all (3).
					switch(stfl){
						case 0: //同色
							if(bs==ns){ flg = true;}
							break;
						case 1: //奇偶
							if(bs%2!=ns%2){ flg = true;}
							break;
						case 2: //混色
							if(bs%2==ns%2){ flg = true;}
							break;
						case 3: //自由
							flg=true;
							break;
					}
				}
			}
		}
		return flg;
	}

	/**
	 * Tests whether card num can go on a foundation; if ff is true, it also places the card and
	 * pops it off source pl (1 column xx, 2 stock, 3 waste, 5 reserve), while any other pl pops
	 * nothing. A dp of 0 or less scans the four foundations in order and takes the first fit, and
	 * a positive dp tests only foundation dp-1.
	 */
	public boolean daiken(int num,int pl,int xx,boolean ff,int dp){
		boolean sfl = false;
		int i,stn;
		int nst,ncd,bst,bcd;
		if(num>0){
			ncd = (num-1) % 13 + 1;
			nst = (num-1) / 13;
			stn = 0;
			if(dp<=0){
				for(i=0;i<4;i++){
					bst = di[0][i];
					bcd = di[1][i];
					stn = i;
					// An empty foundation accepts rank difst of any suit; a started one accepts
					// the next rank of its suit, and a King top becomes 0 so an Ace follows it.
					if(bcd==0){
						if(ncd==difst){
							sfl = true; break;
						}
					}else{
						if(bcd==13){ bcd = 0;}
						if(bcd+1==ncd && bst==nst){
							sfl = true; break;
						}
					}
				}
			}else{
				i = dp-1;
				bst = di[0][i];
				bcd = di[1][i];
				if(bcd==0){
					if(ncd==difst){
						sfl=true;
						stn = i;
					}
				}else{
					if(bcd==13){ bcd = 0;}
					if(bcd+1==ncd && bst==nst){
						sfl = true;
						stn = i;
					}
				}
			}
			// Removal pops the top of the source, so any caller passing ff true must pass that top
			// card.
			if(sfl==true && ff==true){
				di[1][stn] = ncd;
				di[2][stn] = num;
				di[0][stn] = nst;
				dinum++;
				switch(pl){
					case 1:
						int mai = ba[0][xx];
						ba[mai][xx] = 0;
						ba[0][xx]--;
						break;
					case 2:
						tenum--;
						te[tenum] = 0;
						break;
					case 3:
						stnum--;
						st[stnum] = 0;
						break;
					case 5:
						honum--;
						ho[honum] = 0;
						break;
				}
			}
		}
		return sfl;
	}

	/**
	 * Returns true when some move appears possible. For each column it tries the top card to a
	 * foundation, then stock, waste and reserve cards onto the column; next it tries stock, waste
	 * and reserve cards to foundations, then column-to-column moves. With hntfl set, several hits
	 * also record their source as the hint selection.
	 */
	public boolean cardcheck(){
		boolean chkfl = false;
		int i,j,nnum,bnum,mai;
		scan:{
			for(i=0;i<8;i++){
				mai = ba[0][i];
				// For an empty column mai is 0, so nnum is the count itself, 0, and checkset
				// applies the empty-column rule.
				nnum = ba[mai][i];
				if(mai>0){
					if(this.daiken(nnum,1,i,false,0)==true){
						if(hntfl==true){
							bfx = i; bfy = mai; bfpl = 1; chofl = true;
						}
						chkfl = true;
						break scan;
					}
				}
				if(tenum>0){
					// Every stock card is tested, not just the top, while waste cards below the
					// top count only when recycling (tefl) is on.
					for(j=0;j<tenum;j++){
						bnum = te[j];
						if(checkset(nnum,bnum,0,true)&(mai<12)){
							chkfl = true;
							break scan;
						}
					}
				}
				if(stnum>0){
					bnum = st[stnum-1];
					if(checkset(nnum,bnum,0,true)&(mai<12)){
						if(hntfl==true){
							bfpl = 3; chofl = true;
						}
						chkfl = true;
						break scan;
					}
				}
				if(stnum>0 && tefl==true){
					for(j=0;j<stnum;j++){
						bnum = st[j];
						if(checkset(nnum,bnum,0,true)&(mai<12)){
							chkfl = true;
							break scan;
						}
					}
				}
				if(honum>0){
					bnum = ho[honum-1];
					if(checkset(nnum,bnum,0,true)&(mai<12)){
						if(hntfl==true){
							bfpl = 5; chofl = true;
						}
						chkfl = true;
						break scan;
					}
				}
			}
		}

		if(chkfl==false && tenum>0){
			for(i=0;i<tenum;i++){
				bnum = te[i];
				if(daiken(bnum,2,i,false,0)==true){
					chkfl = true;
					break;
				}
			}
		}
		if(chkfl==false && stnum>0 && tefl==true){
			for(i=0;i<stnum;i++){
				bnum = st[i];
				if(this.daiken(bnum,3,i,false,0)==true){
					chkfl = true;
					break;
				}
			}
		}
		if(chkfl==false && stnum>0){
			bnum = st[stnum-1];
			if(this.daiken(bnum,4,1,false,0)==true){
				chkfl = true;
				if(hntfl==true){
					bfpl = 3; chofl = true;
				}
			}
		}
		if(chkfl==false && honum>0){
			bnum = ho[honum-1];
			if(this.daiken(bnum,5,1,false,0)==true){
				chkfl = true;
				if(hntfl==true){
					bfpl = 5; chofl = true;
				}
			}
		}

		if(chkfl==false){
			scanrun:{
				for(i=0;i<8;i++){
					mai = ba[0][i];
					nnum = ba[mai][i];
					if(mai>0){
						for(j=0;j<8;j++){
							if(i!=j){
								int num = ba[0][j];
								if(num>0){
									if(num==1){
										bnum = ba[num][j];
										if(checkset(nnum,bnum,0,true)&&(mai<12)){
											if(hntfl==true){
												bfx = j; bfy = num; bfpl = 1; chofl = true;
											}
											chkfl = true;
											break scanrun;
										}
									}else if(sqfl>0){
										// With sqfl set, a column's whole run from depth 1 is
										// tried; with sqfl 2, any shorter run also counts if
										// moving it exposes a card that a foundation would then
										// take.
										bnum = ba[1][j];
										if(checkset(nnum,bnum,0,true)&&(mai+num<=12)){
											if(hntfl==true){
												bfx = j; bfy = 1; bfpl = 1; chofl = true;
											}
											chkfl = true;
											break scanrun;
										}else if(sqfl==2){
											int k;
											for(k=num;k>1;k--){
												bnum = ba[k][j];
												if(checkset(nnum,bnum,0,true)
													&&(mai+num-k+1<=12)){
													int bn = ba[k-1][j];
													if(daiken(bn,1,j,false,0)==true){
														if(hntfl==true){
															bfx = j; bfy = k; bfpl = 1; chofl = true;
														}
														chkfl = true;
														break scanrun;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// The result is forced true while the stock has cards, after all 52 are home or when msgfl
		// is false, so the no-move message can appear only with msgfl on and an empty stock.
		if(msgfl==false || tenum>0 || dinum==52){
			chkfl = true;
		}
		return chkfl;
	}

	/**
	 * Walks up the parent chain to the nearest Frame, which owns the settings dialog; returns null
	 * if there is none.
	 */
	public Frame getFrame(){
		Container com = getParent();
	    while( (com instanceof Frame) == false ){
	    	if(com==null){ break;}
			com = com.getParent();		//親コンテナへ
		}
	    return (Frame)com;
	}

}
