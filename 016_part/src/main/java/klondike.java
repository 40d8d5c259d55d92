/*
 * Plays Klondike solitaire as an AWT applet. Cards are numbers 1 to 52, with suit (n-1)/13 and
 * rank (n-1)%13+1, and 0 means no card; they live in arrays for four foundations, seven tableau
 * columns, the stock and the waste. A background thread waits for the two sheet images, cuts them
 * into cards, lays out the board and deals. After that the mouse handlers change the arrays and
 * call playgame, which redraws the board buffer; paint copies that buffer through the framed image
 * to the screen. checkset and daiken decide moves onto columns and foundations, and cardcheck uses
 * both to tell whether any useful move remains.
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

public class klondike extends Applet
  implements ActionListener, MouseListener, MouseMotionListener, Runnable{
	private static final long serialVersionUID = 1L;
	/**
	 * Face images indexed by card number; cardini fills slots 1 to 52, and darkimg holds the
	 * darkened copies used to mark a selected card.
	 */
	Image cardimg[]	= new Image[54];
	Image darkimg[]	= new Image[54];
	/**
	 * Card back designs cut side by side from back.gif; backnum picks the one drawn, and backmax
	 * counts how many were cut.
	 */
	static Image backimg[]	= new Image[13];
	Image cdimg, bkimg;
	/**
	 * gfix/imgfix cover the whole applet including the static frame, gbf/imgbf hold the board, and
	 * gdr/imgdr hold the board without the dragged cards.
	 */
	Graphics gfix, gbf, gdr;
	Image imgfix, imgbf, imgdr;
	MediaTracker mt;
	Thread th	= null;
	/**
	 * Phase counter: 0 while loading sheets, 1 while cutting cards, 2 in play, and 3 to 17 while
	 * the win text is animated.
	 */
	int mtnum;

	/**
	 * Row 0 is the suit index, row 1 is the rank of the top card (0 when the pile is empty), and
	 * row 2 is the top card's number.
	 */
	int di[][] = new int[3][4];
	/**
	 * ba[0][c] is the card count of column c, and ba[1..count][c] runs from bottom to top; with 31
	 * rows a column holds at most 30 cards, which every move checks.
	 */
	int ba[][] = new int[31][7];
	/**
	 * Stock pile; its top is te[tenum-1]. The waste st works the same way with stnum.
	 */
	int te[] = new int[24];
	int st[] = new int[24];
	/**
	 * Row of the first face-up card in each column; rows below it are drawn as backs.
	 */
	int sq[] = new int[7];

	static int cdw, cdh;
	int cw, ch;
	int w, h;

	/**
	 * dinum counts cards on foundations (52 means won); difst is the rank every foundation must
	 * start with.
	 */
	int dinum, tenum, stnum, difst;
	/**
	 * stpmai is the number of cards moved from stock to waste per click.
	 */
	static int stpmai, backmax, backnum;
	Button trybt, setbt;
	int bax, bay;
	int dix, diy;
	int tex, tey;
	int stx, sty;
	/**
	 * dspm is how many cards fit in a column at step h; longer columns use a smaller step dsh, so
	 * that the top card ends within disth.
	 */
	int disth,dsh,dspm=21;
	/**
	 * chox/choy are the column and row hit on press (row 0 for an empty column); bfx/bfy mark
	 * where the selected run starts.
	 */
	int chox, choy;
	int bfx, bfy;
	boolean chofl;
	/**
	 * bfpl is the source of a click selection (2 waste, 3 column); prspl is the press region (1
	 * stock, 2 waste, 3 column, 4 foundation, 0 none).
	 */
	int bfpl, prspl;
	boolean drgst;
	/**
	 * distx/disty keep the grab point inside the card while dragging; dr1stx/dr1sty hold the press
	 * point for the click test.
	 */
	int drx,dry;
	int distx,disty;
	int dr1stx,dr1sty;
	boolean dspfl;
	/**
	 * When false, playgame shows the red notice that no move is left.
	 */
	boolean finishfl;
	/**
	 * Rule settings, static and shared by all instances: bafl is the empty-column rule, sqfl sets
	 * which face-up cards can be moved, stfl is the suit rule, and msgfl false suppresses the
	 * no-move notice.
	 */
	static boolean chngfl;
	static int bafl;
	static int sqfl;
	static int stfl;
	static boolean msgfl;
	boolean hntfl;
	int hntcnt;

	/**
	 * Offset of the board buffer inside the applet, below the button bar.
	 */
	final int zx = 8, zy=38;
	int allx,ally;

	Font f1 = new Font("TimesRoman", Font.BOLD, 30);
	String kans ="CONGRATULATION!";
	int kanlen = getFontMetrics(f1).stringWidth(kans);


	public void init(){
		setLayout(null);
		// Board size is the applet size minus the frame margins.
		allx = getSize().width-zx-8;
		ally = getSize().height-zy-23;
		setBackground(new Color(208,158,0));
		setForeground(Color.black);
		imgfix = createImage(getSize().width, getSize().height);
		gfix   = imgfix.getGraphics();

		// This green background stays set; the board drawing clears with getBackground.
		setBackground(new Color(0,128,0));
		setForeground(Color.black);
		imgbf = createImage(allx,ally);
		gbf   = imgbf.getGraphics();
		imgdr = createImage(allx,ally);
		gdr   = imgdr.getGraphics();

		add(trybt = new Button("開　始"));
		trybt.setBounds(50, 10, 60, 20);
		add(setbt = new Button("設　定"));
		setbt.setBounds(130, 10, 60, 20);

		trybt.addActionListener(this); 
		setbt.addActionListener(this); 
		this.addMouseListener(this);
		this.addMouseMotionListener(this);

		dspfl = true;
		mtnum = 0;

		// Both sheets are registered under ID 0 so that run can wait for them before measuring
		// cards.
		mt = new MediaTracker(this);
		cdimg = getImage(getCodeBase(),"trump.gif");
		mt.addImage(cdimg,0);
		bkimg = getImage(getCodeBase(),"back.gif");
		mt.addImage(bkimg,0);

		backnum = 1;
		bafl = 1;
		stfl = 1;
		sqfl = 1;
		difst = 1;
		msgfl = true;

		dspset(gfix);
	}

	/**
	 * Needs cdw, cdh and backmax from run. It queues every cut image under ID 1, computes the
	 * layout, then deals.
	 */
	public void cardini(){
		mt = new MediaTracker(this);
		ImageFilter filter = new DarkFilter();
		ImageProducer producer = new FilteredImageSource(cdimg.getSource(), filter);
		Image dkimg = createImage(producer);
		mt.addImage(dkimg, 1);

		for (int i = 0; i < 4; i++){
			for (int j = 0; j < 13; j++){
				// Sheet row i is the suit and column j is rank-1, so k matches the card encoding;
				// for example, i=1, j=0 gives 14, the ace of suit 1.
				int k = i * 13 + j + 1;
				cardimg[k] = createImage(new FilteredImageSource(cdimg.getSource(), new CropImageFilter(j * cdw, i * cdh, cdw, cdh)));
				darkimg[k] = createImage(new FilteredImageSource(dkimg.getSource(), new CropImageFilter(j * cdw, i * cdh, cdw, cdh)));
				mt.addImage(cardimg[k], 1);
				mt.addImage(darkimg[k], 1);
			}
		}
		for (int i = 0; i < backmax; i++){
			backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(), new CropImageFilter(i * cdw, 0, cdw,cdh)));
			mt.addImage(backimg[i],1);
		}
		stpmai = 3;
		// Horizontal gap left after eight card widths, split into seven gaps and capped at 20.
		w = (allx - 20 - cdw * 8) / 7;
		if(w>20){ w=20; }
		// Step sized so that dspm cards fit, clamped between cdh/6.4 and cdh/5+1. For example,
		// ally=400 and cdh=96 give 198/20=9, raised to 15.
		h = (ally - cdh*2-10) / (dspm-1);
		if( h < (int)(cdh/6.4) ){ h = (int)(cdh/6.4); }
		else{ if( h > cdh/5+1 ){ h = cdh/5+1; } }
		// dspm is recomputed for the clamped step; with the example above, 198/15+1 gives 14.
		dspm = (ally - cdh*2-10) / h + 1;
		int ws=( allx - cdw*8 - w*7 ) / 2;
		int hs=5;
		// Stock sits above the waste on the left, the tableau starts one card to their right, and
		// the foundations start two slots right of the stock.
		diy=hs; tex=ws; tey=diy+cdh+hs; stx=ws; sty=tey+cdh+hs;
		dix=tex+(cdw+w)*2; bay=tey; bax=stx+(cdw+w);
		disth = ally-bay-cdh;
		restart();
	}

	public void restart(){
		for( int i=0; i<7; i++ ){
			for( int j=0; j<31; j++ ){
				ba[j][i]=0;
			}
		}
		for( int i=0; i<4; i++ ){
			di[2][i]=0; di[1][i]=0; di[0][i] = 0;
		}
		finishfl = true;
		chofl = false;
		dinum=0; tenum=24; stnum=0;
		hntfl = false; hntcnt=0;
		// Redeals until cardcheck finds a move, so a dead start is never shown; with msgfl false
		// the first deal is accepted.
		while(true){
			cardset(); if( cardcheck() ){ break; }
		}
	}

	public void cardset() {
		int rd[] = new int[52];
		for (int i = 0; i < 52; i++){ rd[i] = i + 1; }
		int num, es;
		// Fisher-Yates shuffle; step i swaps rd[i] with a random slot from i to 51.
		for (int i = 0; i < 51; i++){ 
			num = (int)(Math.random() * (52 - i));
			es = rd[num + i];
			rd[num + i] = rd[i];
			rd[i] = es;
		}
		int x = 0;
		int y = 1;
		int i;
		// The first 28 cards fill row y from column y-1 to 6, so column c gets c+1 cards; the
		// other 24 become the stock.
		for (i = 0; i < 52; i++){
			if (i < 28){
				ba[y][x] = rd[i];
				x++; if (x > 6){ x = y; y++; }
			}
			else{
				te[i - 28] = rd[i];
				st[i - 28] = 0;
			}
		}
		// Each column starts with only its top card face up.
		for (i = 0; i < 7; i++){
			ba[0][i] = i + 1;
			sq[i] = i + 1;
		}
	}

	public void paint(Graphics g){
		// Board is composed into the framed image first, so the screen gets one complete copy.
		gfix.drawImage(imgbf, zx, zy, this); 
		g.drawImage(imgfix, 0, 0, this); 
	}

	/**
	 * Skipping the default clear avoids flicker, because paint covers the whole area.
	 */
	public void update(Graphics g){ paint(g); } 

	public void start(){
		// Thread only runs for loading; once in play, the win branch of playgame starts threads
		// itself.
		if (th == null && mtnum < 2) {
			th = new Thread(this);
			th.start();
		}
		repaint();
	}
	public void stop() { if (th != null && mtnum >= 2) { th = null; }} 

	public void destroy() {
		gfix.dispose();
		gbf.dispose();
		gdr.dispose();
		this.removeMouseListener(this);
		this.removeMouseMotionListener(this);
	} 

	public void run() {
		// Phase 0 or 1: load and cut the images. Phase 2 reaches the else branch, which is the win
		// animation started by playgame.
		if (mtnum != 2) {
			dspfl = true;
			while (true) {
				if (mt.checkID(0, true)) { break; }
				openwait(gbf);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {

				}
			}
			// Card size is taken from the face sheet as a 13-by-4 grid.
			cdw = (cdimg.getWidth(this) + 1) / 13;
			cdh = (cdimg.getHeight(this) + 1) / 4;
			backmax = (bkimg.getWidth(this) + 1 ) / cdw;
			// Capped to the size of backimg.
			if (backmax > 13) { backmax = 13; }
			openwait(gbf);
			mtnum = 1;
			cardini();
			while (true) {
				if (mt.checkID(1, true)) { break; }
				openwait(gbf);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {

				}
			}
			// Clearing th lets the win branch in playgame() create a new thread later; start() makes
			// none once mtnum is 2.
			mtnum = 2;
			stop();
			playgame(gbf);

		} else {
			if (mtnum == 2) {
				// mtnum goes from 3 to 17, so kansei shows 1 up to all 15 characters of the text,
				// one every 150 ms. It ends at 17, so start makes no thread later.
				for (int i = 0; i < 15; i++) {
					mtnum++;
					kansei(gbf);
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {

					}
				}
				stop();
			}
		}
	} 

	public void openwait(Graphics g){
		g.setColor(getBackground()); g.fillRect(0,0,allx,ally);
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.setColor(new Color(255,255,0));
		// dspfl toggles on each call, so the loading text blinks at the 500 ms poll rate.
		if(!dspfl){ dspfl = true; }
		else{
			dspfl = false;
			if(mtnum==0){ g.drawString("Loading .....",(allx-130)/2, (ally-120)/2); }
			else{ g.drawString("Setting .....",(allx-130)/2, (ally-120)/2); }
		}
		repaint();
	}
	public void kansei(Graphics g){
		// Writes over earlier frames without clearing; each prefix extends the previous one.
		g.drawString(kans.substring(0,mtnum-2),(allx-kanlen)/2, ally/2); repaint();
	}
	/**
	 * Static frame, title and footer, drawn once into imgfix; paint pastes the board inside it at
	 * zx, zy.
	 */
	public void dspset(Graphics g){
		g.setColor(new Color(208,158,0)); 
		g.fillRect(0, 0, getSize().width, getSize().height);
		g.setColor(Color.black); 
		g.drawRect(zx-3, 5, getSize().width-11, getSize().height-26);
		g.drawLine(zx-3, 35, allx+zx+2, 35);
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.drawString("K  L  O  N  D  I  K  E", allx-485, 30);
		g.setFont(new Font("TimesRoman", Font.PLAIN, 12));
		g.drawString("K L O N D I K E  Ver1.2",15,ally+54);
		g.drawString("Copyright (c) 2001- Taro  All rights reserved",allx-235,ally+54);
		g.setColor(new Color(0,96,0)); g.drawLine(zx-2, 36, allx+zx+1, 36); g.drawLine(zx-2, 37, allx+zx, 37); 
		g.drawLine(zx-2, zy, zx-2, ally+zy+1); g.drawLine(zx-1, zy, zx-1, ally+zy); 
		g.setColor(new Color(0,158,0)); g.drawLine(allx+zx+1, 37, allx+zx+1, ally+zy+1); g.drawLine(allx+zx, zy, allx+zx, ally+zy+1); 
		g.drawLine(zx, ally+zy, allx+zx-1, ally+zy); g.drawLine(zx-1, ally+zy+1, allx+zx-1, ally+zy+1); 
	}

	/**
	 * Full board redraw into g from the arrays. A click selection (chofl) is drawn with darkened
	 * images, and a win starts the text animation.
	 */
	public void playgame(Graphics g){

		g.setColor(getBackground());
		g.fillRect(0, 0, allx, ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman", Font.BOLD, 14));
		g.drawString("残り枚数　：　"+(52-dinum), zx+12, diy+20);

		g.setColor(new Color(0,158,0));
		for(int i=0;i<4;i++){
			int prx=dix+(cdw+w)*i;
			int num=di[1][i];
			if(num==0){ g.drawRect(prx,diy,cdw,cdh); }
			else{ g.drawImage(cardimg[di[2][i]],prx,diy,this); }
		}
		if(tenum==0){ g.drawRect(tex,tey,cdw,cdh); }
		else{ g.drawImage(backimg[backnum],tex,tey,this); }
		if(stnum==0){ g.drawRect(stx,sty,cdw,cdh); }
		else{
			if(chofl && bfpl==2){
				g.drawImage(darkimg[st[stnum-1]],stx,sty,this); 
			}else{
				g.drawImage(cardimg[st[stnum-1]],stx,sty,this); 
			}
		}
		int num,prx,snum;
		for(int i=0;i<7;i++){
			num=ba[0][i]; prx=bax+(cdw+w)*i;
			snum = sq[i];
			if(num != 0){
				dsh=h;
				// Compressed step; for example, disth=200 with 21 cards gives 200/20+1 = 11 pixels
				// per card.
				if(num>dspm){ dsh = disth / (num-1) + 1; }
				if(chofl && bfpl==3 && i==bfx){
					for(int j=1;j<=num;j++){
						int pry=bay+dsh*j-dsh;
						if( j<snum ){ g.drawImage(backimg[backnum],prx,pry,this); }
						else{
							// Rows from bfy upward are the selected run.
							if( j>=bfy ){ g.drawImage(darkimg[ba[j][i]],prx,pry,this); }
							else{ g.drawImage(cardimg[ba[j][i]],prx,pry,this); }
						}
					}
				}else{
					for(int j=1;j<=num;j++){
						int pry=bay+dsh*j-dsh;
						if( j<snum ){ g.drawImage(backimg[backnum],prx,pry,this); }
						else{ g.drawImage(cardimg[ba[j][i]],prx,pry,this); }
					}
				}
			}else{
				g.drawRect(prx,bay,cdw,cdh); 
			}
		}
		if(!finishfl){
			g.setColor(Color.red); 
			g.setFont(new Font("TimesRoman", Font.BOLD, 14));
			g.drawString("これ以上置けません。",zx+12,diy+50);
		}
		if(dinum==52){
			g.setColor(Color.black); g.setFont(f1);
			// Only the first win in phase 2 animates; later wins, with mtnum at 17, draw the text
			// directly.
			if( mtnum == 2 ){
				th = new Thread(this); th.start();
			}else{
				g.drawString(kans,(allx-kanlen)/2,ally/2);
			}
			finishfl = true;
		}
		repaint();
	}

	/**
	 * Called once at drag start (drgst); together with dragimgst or dragimgba it fills imgdr with
	 * everything except the dragged cards.
	 */
	public void dragimgfx(Graphics g){

		g.setColor(getBackground());
		g.fillRect(0, 0, allx, ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman", Font.BOLD, 14));
		g.drawString("残り枚数　：　"+(52-dinum), zx+12, diy+20);

		g.setColor(new Color(0,158,0));
		for(int i=0;i<4;i++){
			int prx=dix+(cdw+w)*i;
			int num=di[1][i];
			if(num==0){ g.drawRect(prx,diy,cdw,cdh); }
			else{ g.drawImage(cardimg[di[2][i]],prx,diy,this); }
		}
		if(tenum==0){ g.drawRect(tex,tey,cdw,cdh); }
		else{ g.drawImage(backimg[backnum],tex,tey,this); }
		if(!finishfl){
			g.setColor(Color.red); 
			g.drawString("これ以上、置けません。",zx+12,diy+50);
		}
	}

	public void dragimgst(Graphics g){
		g.setColor(new Color(0,158,0));
		// Dragged card is the waste top, so the card under it (or an empty outline) is shown.
		if(stnum==1){
			g.drawRect(stx,sty,cdw,cdh); 
		}else{
			g.drawImage(cardimg[st[stnum-2]],stx,sty,this); 
		}
		int num,prx,snum;
		for(int i=0;i<7;i++){
			num=ba[0][i]; prx=bax+(cdw+w)*i;
			snum = sq[i];
			if(num!=0){
				dsh=h;
				if(num>dspm){ dsh = disth / (num-1) + 1; }
				for(int j=1;j<=num;j++){
					int pry=bay+dsh*j-dsh;
					if( j<snum ){ g.drawImage(backimg[backnum],prx,pry,this); }
					else{ g.drawImage(cardimg[ba[j][i]],prx,pry,this); }
				}
			}else{ g.drawRect(prx,bay,cdw,cdh);  }
		}
	}

	public void dragimgba(Graphics g){
		g.setColor(new Color(0,158,0));
		if(stnum==0){
			g.drawRect(stx,sty,cdw,cdh); 
		}else{
			g.drawImage(cardimg[st[stnum-1]],stx,sty,this); 
		}
		for(int i=0;i<7;i++){
			int num=ba[0][i]; int prx=bax+(cdw+w)*i;
			int snum = sq[i];
			if(num==0){ g.drawRect(prx,bay,cdw,cdh);  }
			else{
				dsh=h;
				if(num>dspm){ dsh = disth / (num-1) + 1; }
				if(i!=chox){
					for(int j=1;j<=num;j++) {
						int pry=bay+dsh*j-dsh;
						if( j<snum ){ g.drawImage(backimg[backnum],prx,pry,this); }
						else{ g.drawImage(cardimg[ba[j][i]],prx,pry,this); }
					}
				}else{
					// Only rows below choy stay in the source column; choy 1 leaves an empty
					// outline.
					if(choy==1){
						g.drawRect(prx,bay,cdw,cdh); 
					}else{
						for(int j=1;j<choy;j++){
							int pry=bay+dsh*j-dsh;
							if( j<snum ){ g.drawImage(backimg[backnum],prx,pry,this); }
							else{ g.drawImage(cardimg[ba[j][i]],prx,pry,this); }
						}
					}
				}
			}
		}
	}

	/**
	 * On each drag event the saved background is restored and the waste top is drawn at the
	 * pointer.
	 */
	public void dragamest(Graphics g){
		g.drawImage(imgdr, 0, 0, this); 
		g.drawImage(cardimg[st[stnum-1]],drx,dry,this); 
	}
	public void dragameba(Graphics g){
		g.drawImage(imgdr, 0, 0, this); 
		int num=ba[0][chox];
		dsh=h;
		if(num>dspm){ dsh = disth / (num-1) + 1; }
		// The run from choy to the top is drawn with the source column's step.
		for(int i=choy;i<=num;i++) {
			g.drawImage(cardimg[ba[i][chox]],drx,dry+dsh*(i-choy),this);
		}
	}

	public void actionPerformed(ActionEvent e){
		if(e.getSource()==trybt){
			restart(); playgame(gbf);
		}else{ if(e.getSource()==setbt){
				// The dialog is modal, so this waits; if chngfl is set afterwards it is cleared
				// and a fresh deal starts.
				KldkSet setei = new KldkSet(getFrame(),"設　　定　　変　　更",true);
				setei.setVisible(true);
				if(chngfl){
					chngfl=false;
					restart(); playgame(gbf);
				}
			}
		}
	}


	public void mousePressed(MouseEvent e){
		int mai,
			nows=0,sitenx=0,siteny=0,  x=e.getX()-zx,y=e.getY()-zy;
		drgst = true;
		hntfl = false;
		chox=0; choy=0; prspl=0;
		dr1stx=x; dr1sty=y;
		if( x>=tex && x<=tex+cdw && y>=tey && y<=tey+cdh ){
			prspl=1;
		}else{
			// Waste counts only when it holds a card.
			if( x>=stx && x<=stx+cdw && y>=sty && y<=sty+cdh &&	stnum>0 ){
				distx=x-stx; disty=y-sty;
				prspl=2;
			}else{
				if( x>=bax && x<=bax+cdw*7+w*6 && y>=bay && y<=bay+17*h+cdh ){
					for(int j=0;j<7;j++){
						sitenx=bax+(cdw+w)*j;
						if( x<sitenx || x>sitenx+cdw ){ continue; }
						mai=ba[0][j];
						// Each card's hit strip is one step tall, except the top card, which is a
						// full card tall; an empty column reports row 0.
						if(mai>0){
							dsh=h;
							if(mai>dspm){ dsh = disth / (mai-1) + 1; }
							siteny=bay+dsh*mai-dsh;
							for(int i=1;i<=mai;i++) {
								if(i==mai){
									nows=cdh;
								}else{
									nows=dsh;
								}
								siteny=bay+ i*dsh - dsh;
								if(y>=siteny){
									if(y<siteny+nows){
										distx=x-sitenx; disty=y-siteny;
										prspl=3; chox=j; choy=i; return;
									}
								}
							}
						}else{ if( y<bay+cdh ){	prspl=3; chox=j; return; }
						}
					}
				}else{
					// Foundation hit stores its index in chox.
					if( x>=dix && x<=dix+cdw*4+w*3 && y>=diy && y<=diy+cdh ){
						for(int i=0;i<4;i++){
							sitenx=dix+(cdw+w)*i;
							if( x<sitenx || x>sitenx+cdw ){ continue; }
							prspl=4; chox=i; break;
						}
					}
				}
			}
		}
	}

	public void mouseReleased(MouseEvent e){
		int num,nxnum,bfnum,mai,nows,siteny,sa,sitenx,rlspl=0,  x=e.getX()-zx,y=e.getY()-zy,
			canx=0,cany=0;
		boolean setfl=false;
		// Same hit test as mousePressed, giving rlspl, canx and cany.
		if( x>=tex && x<=tex+cdw && y>=tey && y<=tey+cdh ){
			rlspl=1;
		}else{
			if( x>=stx && x<=stx+cdw && y>=sty && y<=sty+cdh ){
				rlspl=2;
			}else{
				if( x>=bax && x<=bax+cdw*7+w*6 && y>=bay && y<=bay+17*h+cdh ){
					find:
					for(int j=0;j<7;j++){
						sitenx=bax+(cdw+w)*j;
						if( x<sitenx || x>sitenx+cdw ){ continue; }
						mai=ba[0][j];
						if(mai>0){
							dsh=h;
							if(mai>dspm){ dsh = disth / (mai-1) + 1; }
							siteny=bay+dsh*mai-dsh;
							for(int i=1;i<=mai;i++) {
								if(i==mai){ nows=cdh; }else{ nows=dsh; }
								siteny=bay+ i*dsh - dsh;
									if(y>=siteny){
										if(y<siteny+nows){
											rlspl=3; canx=j; cany=i;
											break find;
										}
									}
							}
						}else{ if( y<bay+cdh ){	rlspl=3; canx=j; break; }
						}
					}
				}else{
					if( x>=dix && x<=dix+cdw*4+w*3 && y>=diy && y<=diy+cdh ){
						for(int i=0;i<4;i++){ 
							sitenx=dix+(cdw+w)*i;
							if( x<sitenx || x>sitenx+cdw ){ continue; }
							rlspl=4; canx=i; break;
						}
					}
				}
			}
		}
		// A press and release within 5 pixels on the same card counts as a click; otherwise it is
		// a drop.
		sitenx=Math.abs(x-dr1stx); siteny=Math.abs(y-dr1sty);
		if( sitenx < 5 && siteny < 5 && prspl==rlspl 
			&& prspl>0 && chox==canx && choy==cany ){
			if(!chofl){
				switch(rlspl){
				case 1:
					// Empty stock takes the waste back reversed, so st[0] becomes the stock top
					// again.
					if(tenum==0){
						if(stnum>0){
							for(int i=0; i<stnum; i++){
								te[i] = st[stnum-i-1];
								st[stnum-i-1] = 0;
							}
							tenum = stnum;
							stnum = 0;
						}
					}else{
						// Deals up to stpmai cards; the last one dealt ends up on the waste top.
						mai = stpmai; if(tenum-mai<0) mai=tenum;
						for(int i=0; i<mai;i++){
							st[stnum+i] = te[tenum-i-1];
							te[tenum-i-1] = 0;
						}
						tenum = tenum - mai; stnum = stnum + mai;
					}
					break;
				case 2:
					if(stnum>0){
						// Click on the waste sends it to a foundation if possible; otherwise it is
						// selected.
						if(!daiken(st[stnum-1],2,0,true,0)){
							bfpl=2; chofl=true;
						}
					}
					break;
				case 3:
					mai=ba[0][canx]; nxnum=ba[mai][canx];
					if(nxnum>0 && choy>0){
						// Top card goes to a foundation if possible. Lower cards are selected only
						// under sqfl 1 (first face-up card) or sqfl 2 (any face-up card).
						if( mai==cany ){
							if(!daiken(nxnum,3,canx,true,0)){
								bfpl=3; chofl=true; bfx=canx; bfy=cany;
							}
						}else{
							if(sqfl==1){
								if(sq[canx]==cany){
									bfpl=3; chofl=true; bfx=canx; bfy=cany;
								}
							}else{
								if(sqfl==2){
									if( cany>=sq[canx] ){
										bfpl=3; chofl=true; bfx=canx; bfy=cany;
									}
								}
							}
						}
					}
					break;
				}
			}else{
				// Second click: selection is dropped, and the card or run moves if the target is a
				// column or foundation.
				chofl=false;
				switch(rlspl){
				case 3:
					mai=ba[0][canx];
					if(bfpl == 2){
						bfnum=st[stnum-1]; nxnum=ba[mai][canx];
						if(checkset(nxnum,bfnum,0,false)){
							if(mai<30){
								ba[mai+1][canx]=bfnum;
								stnum--; st[stnum]=0;
								ba[0][canx]++;
								if(mai==0) sq[canx]=1;
							}
						}
					}else{
						if(bfpl == 3){
							num=ba[0][bfx];
							bfnum=ba[bfy][bfx];
							nxnum=ba[mai][canx];
							sa=num-bfy+1;
							if(checkset(nxnum,bfnum,0,false)){
								if(mai+sa<=30){
									for(int i=0;i<sa;i++){
										ba[mai+i+1][canx]=ba[bfy+i][bfx];
										ba[bfy+i][bfx]=0;
									}
									ba[0][canx]+=sa;
									ba[0][bfx]-=sa;
									// Moving the whole face-up run turns the card beneath face up.
									if( bfy == sq[bfx] ){ sq[bfx]--; }
									if(mai==0) sq[canx]=1;
								}
							}
						}
					}
					break;
				case 4:
					if(bfpl == 2){
						// canx+1 forces the clicked foundation instead of searching.
						daiken(st[stnum-1],2,0,true,canx+1);
						break;
					}
					if(bfpl == 3){
						mai = ba[0][bfx];
						if(mai == bfy){
							daiken(ba[mai][bfx],3,bfx,true,canx+1);
						}
					}
					break;
				}
			}
		}else{
			// Drag-and-drop uses the press data directly and repeats the same rules.
			switch(rlspl){
			case 3:
				mai=ba[0][canx];
				if(prspl == 2){
					if(stnum>0){
						bfnum=st[stnum-1]; nxnum=ba[mai][canx];
						if(checkset(nxnum,bfnum,0,false)){
							if(mai<30){
								ba[mai+1][canx]=bfnum;
								stnum--; st[stnum]=0;
								ba[0][canx]++;
								if(mai==0) sq[canx]=1;
							}
						}
					}
				}else{
					if(prspl == 3){
						num=ba[0][chox];
						if(num>0 && choy>0 ){
							setfl=false;
							if(num==choy){setfl=true;}
							else{
								if(sqfl==1){
									if(sq[chox]==choy){	setfl=true; }
								}else{
									if(sqfl==2){
										if( choy>=sq[chox] ){	setfl=true; }
									}
								}
							}
							bfnum=ba[choy][chox];
							if(setfl && bfnum>0){
								nxnum=ba[mai][canx];
								sa=num-choy+1;
								if(checkset(nxnum,bfnum,0,false)){
									if(mai+sa<=30){
										for(int i=0;i<sa;i++){
											ba[mai+i+1][canx]=ba[choy+i][chox];
											ba[choy+i][chox]=0;
										}
										ba[0][canx]+=sa;
										ba[0][chox]-=sa;
										if(mai==0) sq[canx]=1;
										if( choy == sq[chox] ){ sq[chox]-=1; }
									}
								}
							}
						}
					}
				}
				break;
			case 4:
				if(prspl == 2){
					if(stnum>0){
						daiken(st[stnum-1],2,0,true,canx+1);
					}
				}else{
					if(prspl == 3){
						mai = ba[0][chox]; bfnum=ba[mai][chox];
						if(mai == choy && bfnum>0){
							daiken(ba[mai][chox],3,chox,true,canx+1);
						}
					}
				}
				break;
			}
		}
		// Recomputed after every release so the notice stays current.
		finishfl = cardcheck();
		playgame(gbf);
	}

	public void mouseClicked(MouseEvent e){
		int x=e.getX(),y=e.getY(),p=e.getButton();
		// Right button (getButton 3) in the corner right of the board and above y 10: two such
		// clicks without a mouse move turn on hint mode, where cardcheck selects a movable card.
		if( x>allx+zx+2 && y<10 && p == 3 ){
			hntcnt++;
			if(hntcnt==2){
				hntcnt=0;
				hntfl=true; chofl=false; bfpl=0; bfx=0; bfy=0;
				cardcheck(); playgame(gbf);
			}
		}
	}

	/**
	 * Any move resets the hint count.
	 */
	public void mouseMoved(MouseEvent e){ hntcnt=0; hntfl=false; }
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}

	public void mouseDragged(MouseEvent e){
		int x=e.getX()-zx,
			y=e.getY()-zy;
		// Drags only the waste top or a face-up run, and never while a click selection is active.
		if(prspl>1 && !chofl && (prspl!=3 || choy>=sq[chox])){
			drx=x-distx; dry=y-disty;
			// Background is built once per press; mousePressed sets drgst again.
			if(drgst){
				drgst=false;
				dragimgfx(gdr);
				switch(prspl){
				case 2:
					if(stnum>0){ dragimgst(gdr); }
					break;
				case 3:
					if(choy>0){ dragimgba(gdr); }
					break;
				}
			}
			switch(prspl){
			case 2:
				if(stnum>0){ dragamest(gbf); }
				break;
			case 3:
				if(choy>0){ dragameba(gbf); }
				break;
			}
			repaint();
		}
	}

	/**
	 * Tests whether card bn may go on card nn in a column (nn 0 means empty), first by rank, then
	 * by suit rule stfl.
	 */
	public boolean checkset(int nn,int bn, int ud, boolean akfl){
		boolean flg=false,ofl=false;
		if(bn>0){
			int nc=(nn-1)%13+1, ns=(nn-1)/13,
				bc=(bn-1)%13+1, bs=(bn-1)/13;
			// Empty column: bafl 1 takes only kings, 2 takes any card, 3 takes the rank just below
			// difst (kings when difst is 1).
			if(nn==0){
				switch(bafl){
				case 1:	if(bc==13){flg=true;}  break;
				case 2:	flg=true; break;
				case 3:
					if(difst==1){
						if(bc==13){ flg=true; }
					}else{
						if(bc==difst-1){ flg=true; }
					}
					break;
				}
			}else{
				if(bc>0){
					switch(ud){
					case 0:
						// ud 0 means descending. With akfl an ace counts as 14, so a king could go
						// on it; every call shown passes ud 0 and akfl false.
						if(akfl&& nc==1 ){nc=14;}
						if(bc+1==nc){ ofl=true; }
						break;
					case 1:
						if(akfl&& nc==13 ){nc=0;}
						if(bc-1==nc){ ofl=true; }
						break;
					case 2:
						if(akfl){
							if(bc==1 && nc==13){ ofl=true; }
							else{ if(bc==13 && nc==1){ ofl=true; } }
						}
						if(!ofl){
							if(bc-1==nc){ ofl=true; }
							if(bc+1==nc){ ofl=true; }
						}
						break;
					}
					if(ofl){
						// stfl 0 needs the same suit, 1 needs suits of different parity, 2 needs
						// the same parity, and 3 allows any. For example, bn 24 (rank 11, suit 1)
						// on nn 12 (rank 12, suit 0) passes under stfl 1.
						switch(stfl){
						case 0:	if(bs==ns){flg=true;}   break;
						case 1:	if(bs%2!=ns%2){flg=true;}   break;
						case 2:	if(bs%2==ns%2){flg=true;}   break;
						case 3:	flg=true; break;
						}
					}
				}
			}
		}
		return flg;
	}

	/**
	 * Tests whether card num can go to a foundation: foundation dp-1 if dp>0, otherwise the first
	 * fitting one. With ff it also moves the card and removes it from waste (pl 2) or column xx
	 * (pl 3).
	 */
	public boolean daiken(int num, int pl, int xx, boolean ff, int dp){
		boolean sfl=false;
		if(num>0){
			int ncd=(num-1)%13+1, nst=(num-1)/13, bcd, bst,stn=0;
			if(dp<=0){
				for(int i=0; i<4 ;i++){
					bst = di[0][i]; bcd = di[1][i];
					stn=i;
					if(bcd==0){
						if(ncd==difst){	sfl=true; break; }
					}else{
						// King on top counts as 0, so rank 1 follows it; foundations started at
						// difst above 1 wrap from king to ace.
						if(bcd==13){ bcd=0; }
						if(bcd+1==ncd && bst==nst){ sfl=true; break; }
					}
				}
			}else{
				dp--;
				stn=dp;
				bst = di[0][dp]; bcd = di[1][dp];
				if(bcd==0){ if(ncd==difst){	sfl=true; } }
				else{ 
					if(bcd==13){ bcd=0; }
					if(bcd+1==ncd && bst==nst){ sfl=true; }
				}
			}
			if( sfl && ff ){
				di[0][stn]=nst; di[1][stn]=ncd; di[2][stn]=num;
				dinum++;
				switch(pl){
				case 2:	stnum--; st[stnum]=0; break;
				// Removing the first face-up card moves sq down, turning the next card up.
				case 3:	int mai=ba[0][xx];
						ba[mai][xx]=0; ba[0][xx]--; if(mai==sq[xx]) sq[xx]--; break;
				}
			}
		}
		return sfl;
	}

	/**
	 * Returns whether a useful move exists. In hint mode it also sets the selection to the first
	 * one found, except for stock-only moves.
	 */
	public boolean cardcheck(){
		int num, nxnum, bfnum, mai,
			ck[] = new int[24];
		boolean chkfl=false;
		for(int i=0;i<24;i++){ ck[i]=0; }
		// Checks each card that would reach the waste top while dealing; for example, tenum 10
		// with 3 per deal gives te[7], te[4], te[1].
		if(tenum > stpmai){
			for(int i=tenum-stpmai;i>=0;i-=stpmai){
				bfnum = te[i];
				if(daiken(bfnum,1,0,false,0)){ chkfl=true; break; }
				for(int j=0;j<7;j++){
					num=ba[0][j]; nxnum=ba[num][j];
					if(checkset(nxnum,bfnum,0,false)){
						if(num<30){ chkfl=true; break; }
					}
				}
				if(chkfl){ break; }
			}
		}
		// te[0] is always the last card dealt, so it is checked on its own.
		if(!chkfl && tenum>0){
			bfnum = te[0];
			if(daiken(bfnum,1,0,false,0)){ chkfl=true; }
			for(int j=0;j<7;j++){
				num=ba[0][j]; nxnum=ba[num][j];
				if(checkset(nxnum,bfnum,0,false)){
					if(num<30){ chkfl=true; break; }
				}
			}
		}
		if( !chkfl && stnum > 0 ){
			bfnum=st[stnum-1];
			if(!daiken(bfnum,2,0,false,0)){
				for(int j=0;j<7;j++){
					num=ba[0][j]; nxnum=ba[num][j];
					if(checkset(nxnum,bfnum,0,false)){
						if(num<30){ chkfl=true;
							if(hntfl){ bfpl=2; chofl=true; }
							break;
						}
					}
				}
				if( !chkfl ){
					int mais = tenum + stnum;
					if(tenum>0){
						for(int i=0;i<tenum;i++){ ck[i] = te[i]; }
					}
					// ck stacks the stock below the reversed waste, so st[0] is at the top index;
					// every stpmai-th card below the top is then checked.
					for(int i=stnum-1;i>=0;i--){ ck[tenum+stnum-i-1] = st[i]; }
					if(mais>stpmai){
						for(int i=mais-stpmai;i>0;i-=stpmai){
							bfnum=ck[i];
							if(daiken(bfnum,1,0,false,0)){ chkfl=true; break; }
							for(int j=0;j<7;j++){
								num=ba[0][j]; nxnum=ba[num][j];
								if(checkset(nxnum,bfnum,0,false)){
									if(num<30){ chkfl=true; break; }
								}
							}
							if(chkfl){ break; }
						}
					}
				}
			}else{
				chkfl=true;
				if(hntfl){ bfpl=2; chofl=true; }
			}
		}
		// Column top to a foundation. Also counts moving another column's top onto it when that
		// move reveals a face-down card, frees the card beneath for a foundation, or empties a
		// longer column into an empty one.
		if(!chkfl){
			scantop:
			for(int i=0;i<7;i++){
				mai=ba[0][i]; bfnum=ba[mai][i];
				if(mai>0){
					if(daiken(bfnum,3,i,false,0)){
						chkfl=true;
						if(hntfl){ bfx=i; bfy=mai; bfpl=3; chofl=true; }
						break;
					}
				}
				if(!chkfl){
					for(int j=0;j<7;j++){
						if(i!=j){
							int mais=ba[0][j];
							nxnum=ba[mais][j];
							if(mais>0){
								// Arguments are swapped on purpose: this asks whether column j's
								// top fits on column i's top.
								if(checkset(bfnum,nxnum,0,false)){
									if(mai>0){
										if(sq[j]==mais){
											chkfl=true;
											if(hntfl){ bfx=j; bfy=mais; bfpl=3; chofl=true; }
											break scantop;
										}else{
											if(mais>1){
												nxnum=ba[mais-1][j];
												if(daiken(nxnum,3,i,false,0)){
													chkfl=true;
													if(hntfl){ bfx=j; bfy=mais; bfpl=3; chofl=true; }
													break scantop;
												}
											}
										}
									}else{
										if(mais>1){
											chkfl=true;
											if(hntfl){ bfx=j; bfy=mais; bfpl=3; chofl=true; }
											break scantop;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Moving whole face-up runs counts when the target is non-empty or the move reveals a
		// card.
		if(!chkfl && sqfl>0){
			scanrun:
			for(int i=0;i<7;i++){
				mai=ba[0][i]; nxnum=ba[mai][i];
				for(int j=0;j<7;j++){
					if(i!=j){
						num=ba[0][j];
						if(num>0){
							bfnum=ba[sq[j]][j];
							if(checkset(nxnum,bfnum,0,false)){
								if( (mai + num - sq[j]) < 30 ){
									if(mai>0){
										chkfl=true;
										if(hntfl){ bfx=j; bfy=sq[j]; bfpl=3; chofl=true; }
										break scanrun;
									}else{
										if(sq[j]>1){
											chkfl=true;
											if(hntfl){ bfx=j; bfy=sq[j]; bfpl=3; chofl=true; }
											break scanrun;
										}
									}
								}
							}
							// With sqfl 2, it also counts a partial run whose removal lets the
							// card above it go to a foundation.
							if(sqfl==2){
								if(num>sq[j]){
									for(int k=num;k>sq[j];k--){
										bfnum=ba[k][j];
										if(checkset(nxnum,bfnum,0,false)){
											if( (mai + (num-k)) >= 30 ){
												continue;
											}
											if(k>1){
												bfnum=ba[k-1][j];
												if(daiken(bfnum,3,j,false,0)){
													chkfl=true;
													if(hntfl){ bfx=j; bfy=k; bfpl=3; chofl=true; }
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
		// With the notice disabled or the game won, the result is always true.
		if( !msgfl || dinum==52 ){ chkfl=true; }
		return chkfl;
	}
	/**
	 * Walks up the parents to the enclosing Frame and returns null if none exists; the settings
	 * dialog uses it as owner.
	 */
	public Frame getFrame() {
		Container parent = this.getParent();
		while (!(parent instanceof Frame) && parent != null) {
			parent = parent.getParent();
		}
		return (Frame) parent;
	}
}
