/*
 * Runs a Scorpion-style solitaire as an applet. A background thread waits for the card and back
 * sheets, cuts them into one image per card and lays out the table; after that, mouse handlers
 * edit the board arrays and call playgame to redraw. Cards are ints 1..52, with rank (n-1)%13+1
 * and suit (n-1)/13, and 0 means no card. Drawing goes into off-screen images that paint copies to
 * the screen. mtnum tracks the stage: 0 loading, 1 cutting, 2 playing, above 2 the win animation.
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

public class scorpion extends Applet implements ActionListener,MouseListener,MouseMotionListener,Runnable{
	private static final long serialVersionUID=1L;
	/**
	 * Indexed by card number 1..52, so index 0 is never filled; darkimg holds the same cuts taken
	 * from the filtered sheet and is drawn for selected cards.
	 */
	Image[] cardimg=new Image[54] ;
	Image[] darkimg=new Image[54];
	/**
	 * One image per back design cut from back.gif, capped at 13 by run; backnum picks the design
	 * drawn.
	 */
	static Image[] backimg=new Image[13];
	Image cdimg,bkimg,dkimg;
	/**
	 * gfix draws into imgfix, the whole applet including its frame; gbf draws into imgbf, the play
	 * area, which paint places at (zx,zy); gdr draws into imgdr, a snapshot of the table without
	 * the dragged cards.
	 */
	Graphics gfix,gbf,gdr;
	Image imgfix,imgbf,imgdr;
	MediaTracker mt;
	Thread th=null;
	int mtnum;
	/**
	 * ba[0][c] is the card count of column c and ba[1..count][c] its cards from top to bottom; 31
	 * rows leave room for 30 cards, a limit the move code checks.
	 */
	int[][] ba=new int[31][7];
	int[] te=new int[3];
	/**
	 * op[c] is the first face-up row of column c; rows above it are drawn as backs and cannot be
	 * picked.
	 */
	int[] op=new int[7];
	/**
	 * sq[c] is the top row of the descending run that ends at the column's bottom card, kept
	 * current by sqncheck.
	 */
	int[] sq=new int[7];
	static int cdw,cdh,backmax,backnum;
	static boolean chngfl,tefl,msgfl;
	/**
	 * stfl picks the suit rule in checkset, sqfl which face-up cards may be lifted (0 bottom only,
	 * 1 the run top, 2 any), and bafl what may enter an empty column (1 kings only, 2 anything).
	 */
	static int stfl,sqfl,bafl;              //設定用
	int w,h,tenum,dinum;               //各パーツ間隔
	Button trybt,setbt;
	int bax,bay,tex,tey,disth,dsh;
	/**
	 * How many cards a column shows at the full step h before it is squeezed; cardini recomputes
	 * it from the card size.
	 */
	int dspm=21;
	int chox,choy;
	/**
	 * prspl is 0, 1 or 2 for a press on nothing, the stock or a column; bfpl is 2 while a column
	 * selection is held.
	 */
	int prspl,bfpl,dr1stx,dr1sty;
	boolean dspfl,finishfl,drgst;
	int drx,dry,distx,disty;
	boolean kanfl,chofl;
	int bfx,bfy;
	/**
	 * strfl stays false while restart deals, so cardcheck runs its full search; hntfl asks
	 * cardcheck to mark the move it finds.
	 */
	boolean strfl,hntfl;
	int hntcnt;
	final int zx=8,zy=38;                //ゼロポイント
	int allx,ally;
	
	Font f1=new Font("TimesRoman",Font.BOLD,30);
	String kans="CONGRATULATION!";
	int kanlen=getFontMetrics(f1).stringWidth(kans);
	public void init(){
		setLayout(null);
		allx=getSize().width-zx*2;
		ally=getSize().height-zy-23;
		setBackground(new Color(208,158,0));
		setForeground(Color.black);
		imgfix=createImage(getSize().width,getSize().height);
		gfix=imgfix.getGraphics();
		// The second background colour is the one getBackground returns later, so the play area is
		// cleared in green while the frame drawn into gfix uses the first colour.
		setBackground(new Color(0,128,0));
		setForeground(Color.black);
		imgbf=createImage(allx,ally);
		gbf=imgbf.getGraphics();
		imgdr=createImage(allx,ally);
		gdr=imgdr.getGraphics();
		dspfl=true;
		mtnum=0;
		add(trybt=new Button("開　始"));
		trybt.setBounds(50,10,60,20);
		add(setbt=new Button("設　定"));
		setbt.setBounds(130,10,60,20);
		trybt.addActionListener(this);
		setbt.addActionListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		mt=new MediaTracker(this);
		// Images load asynchronously; run waits on tracker ID 0 before reading their sizes.
		cdimg=getImage(getCodeBase(),"trump.gif");
		mt.addImage(cdimg,0);
		bkimg=getImage(getCodeBase(),"back.gif");
		mt.addImage(bkimg,0);
		backnum=1;
		dspset(gfix);
	}
	/**
	 * Must run after cdw, cdh and backmax are known, since every cut and every layout value below
	 * depends on them.
	 */
	public void cardini(){
		mt=new MediaTracker(this);
		ImageFilter filter=new DarkFilter();
		ImageProducer producer=new FilteredImageSource(cdimg.getSource(),filter);
		dkimg=createImage(producer);
		mt.addImage(dkimg,1);
		for(int i=0;i<4;i++){
			for(int j=0;j<13;j++){
				// Row i of the sheet is suit i and column j is rank j+1, so card 1 is the first
				// rank of the first suit and card 52 the last.
				int k=i*13+j+1;
				cardimg[k]=createImage(new FilteredImageSource(cdimg.getSource(),new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
				darkimg[k]=createImage(new FilteredImageSource(dkimg.getSource(),new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
				mt.addImage(cardimg[k],1);
				mt.addImage(darkimg[k],1);
			}
		}
		for(int i=0;i<backmax;i++){
			backimg[i]=createImage(new FilteredImageSource(bkimg.getSource(),new CropImageFilter(i*cdw,0,cdw,cdh)));
			mt.addImage(backimg[i],1);
		}
		// Horizontal gap between the seven columns, leaving room for eight card widths (stock plus
		// seven columns). Example: allx 600 and cdw 50 give (600-400-60)/6 = 23.
		w=(allx-cdw*8-60)/6;
		h=(ally-cdh-10)/(dspm-1);
		// The step between stacked cards is clamped between cdh/6.4 and cdh/5+1. Example: ally 400
		// and cdh 70 give 320/20 = 16, which is cut to 70/5+1 = 15.
		if(h<(int)(cdh/6.4)){
			h=(int)(cdh/6.4);
		}else if(h>(cdh/5+1)){
			h=cdh/5+1;
		}
		// Recounts how many cards fit at the clamped step; with the example above, 320/15+1 = 22.
		dspm=(ally-cdh-10)/h+1;
		tex=(allx-(cdw*8)-40-w*6)/2;
		tey=(ally-cdh-h*(dspm-1))/2;
		bax=tex+cdw+40;
		bay=tey;
		// Height left below the top card, shared out when a column holds more than dspm cards.
		disth=ally-bay-cdh;	
		// Default rules: deal all reserve cards at once, same suit to build, any face-up card
		// liftable, kings only into empty columns, no-move message shown.
		tefl=true;
		stfl=0;
		bafl=1;
		sqfl=2;
		msgfl=true;		
		restart();
	}
	public void restart(){
		for(int i=0;i<31;i++){
			for(int j=0;j<7;j++){
				ba[i][j]=0;
			}
		}
		for(int i=0;i<7;i++){
			// Every column starts fully face-up; cardset then hides the top three cards of the
			// first four columns.
			op[i]=1;
		}
		hntfl=false;
		hntcnt=0;
		tenum=3;
		chofl=false;
		// Resetting to 2 lets playgame start the win animation again after a new game.
		mtnum=2;
		finishfl=true;
		kanfl=false;
		strfl=false;
		do{
			cardset();	                              //置ける手がある配り方になるまで配り直す
		}while(!cardcheck());
		strfl=true;  //ゲーム開始
		dinum=0;
		fnschk();
	}
	public void cardset(){
		int[] rd=new int[52];
		int i,j,k;
		for(i=0;i<52;i++) rd[i]=i+1;
		// Fisher-Yates shuffle: step i swaps slot i with a random slot from i to 51, so each order
		// is equally likely.
		for(i=0;i<51;i++){
			int num=(int)(Math.random()*(52-i));
			int es=rd[num+i];
			rd[num+i]=rd[i];
			rd[i]=es;
		}
		k=0;
		for(i=0;i<7;i++){
			for(j=0;j<7;j++){
				// The first 49 cards fill a 7x7 grid; the last three go to te as the reserve.
				ba[i+1][j]=rd[k];
				k++;
			}
			ba[0][i]=7;
		}
		j=k;
		op[0]=4;op[1]=4;op[2]=4;op[3]=4;
		for(i=k;i<52;i++){
			te[i-j]=rd[k];
			k++;
		}
		// Runs after op is set, because sqncheck stops its walk at op.
		for(i=0;i<7;i++){
			sqncheck(i);
		}
	}
	public void paint(Graphics g){
		// Copies the play buffer into the full-frame buffer first, so the frame and table reach
		// the screen in one drawImage.
		gfix.drawImage(imgbf,zx,zy,this);
		g.drawImage(imgfix,0,0, this);                                             	
	}
	public void update(Graphics g){
	  // Skips the default clear-before-paint to avoid flicker; every buffer is fully redrawn by
	  // its own code.
	  paint(g) ;	
	}
	public void start(){                      
		// A thread is only started while images are still loading; the win animation starts its
		// own thread from playgame.
		if (th==null && mtnum<2){
			th = new Thread ( this ) ;
			th.start();
		}
		repaint();
	}
	public void stop(){
		// Only drops the reference; the thread ends when run returns.
		if(th!=null && mtnum>=2) th=null;
	}
	public void destroy(){
		gfix.dispose();
		gbf.dispose();
		gdr.dispose();
		removeMouseListener(this);
		removeMouseMotionListener(this);
	}
	/**
	 * Two modes, picked by mtnum: loading and layout below 2, the win animation at exactly 2.
	 */
	public void run(){
		if(mtnum<2){
			/* Display Loading..... */
			dspfl=true;
			while(!mt.checkID(0,true)){
				openwait(gbf);
				try{Thread.sleep(500);}catch(InterruptedException e){}
			}
			// The card sheet is 13 ranks wide and 4 suits high; +1 tolerates a sheet one pixel
			// short.
			cdw=(cdimg.getWidth(this)+1)/13;
			cdh=(cdimg.getHeight(this)+1)/4;
			backmax=(bkimg.getWidth(this)+1)/cdw;
			// backimg holds only 13 entries.
			if(backmax>13) backmax=13;
			mtnum=1;
			openwait(gbf);
			cardini();
			while(!mt.checkID(1,true)){
				openwait(gbf);
				try{Thread.sleep(500);}catch(InterruptedException e){}
			}
			mtnum=2;
			// mtnum is now 2, so stop clears th and the next start will not spawn a loader.
			stop();
			playgame(gbf);
			return;
		}
		// Each pass raises mtnum from 3 to 17, so kansei reveals 1 to 15 letters of the 15-letter
		// message, one every 150 ms.
		if(mtnum==2){
			/* 完成のお祝い :) */
			for(int i=0;i<15;i++){
				mtnum++;
				kansei(gbf);
				try{Thread.sleep(150);}catch(InterruptedException e){}
			}
			stop();
			return;
		}
	}
	public void openwait(Graphics g){
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.setColor(new Color(255,255,0));
		// Text is drawn on every second call only, so with 500 ms sleeps the message blinks.
		if(!dspfl){
			dspfl=true;
		}else{	
			dspfl=false;
			if(mtnum==0){
				g.drawString("Loading .....",(allx-130)/2,(ally-120)/2);
			}else{
				g.drawString("Setting .....",(allx-130)/2,(ally-120)/2);	
			}
		}
		repaint();
	}
	public void kansei(Graphics g){
		// Draws over the current table without clearing, each longer prefix covering the last.
		g.drawString(kans.substring(0,mtnum-2), (allx-kanlen)/2, ally/2);
		repaint();
	}
	/**
	 * Draws the fixed frame, title and bevel lines around the play area once.
	 */
	public void dspset(Graphics g){
		g.setColor(new Color(208,158,0));
		g.fillRect(0,0,getSize().width,getSize().height);
		g.setColor(Color.black);
		g.drawRect(5,5,getSize().width-11,getSize().height-26);
		g.drawLine(5,zy-3,allx+zx+2,zy-3);
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.drawString("S   C   O   R   P   I   O   N",allx-485,30);
		g.setFont(new Font("TimesRoman",Font.PLAIN,12));
		g.drawString("SCORPION  Ver1.1",15,ally+zy+16);
		g.drawString("Copyright (c) 2003- Kenta  All rights reserved",allx-235,ally+zy+16);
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
	public void playgame(Graphics g){
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		g.drawString("残り枚数："+(52-dinum),tex,tey+cdh+30);
		g.setColor(new Color(0,158,0));
		// Reserve cards are fanned 10 px apart; with none left an empty outline is drawn.
		if(tenum!=0){
			for(int i=0;i<tenum;i++){
				g.drawImage(backimg[backnum],tex+i*10,tey,this);
			}
		}else{
			g.drawRect(tex,tey,cdw,cdh);
		}
		for(int i=0;i<7;i++){
			int prx=bax+i*(cdw+w);
			int mai=ba[0][i];
			if(mai>0){
				dsh=h;
				// Squeezes a long column so its last card ends at the play area bottom. Example:
				// disth 250 and 26 cards give 250/25+1 = 11 px per card.
				if(mai>dspm) dsh=disth/(mai-1)+1;
				for(int j=1;j<=mai;j++){
					int pry=bay+j*dsh-dsh;
					// Rows from op down are face-up; the held selection (column bfx from row bfy
					// down) is drawn from darkimg.
					if(op[i]<=j){
						if(i==bfx && j>=bfy && chofl){
							g.drawImage(darkimg[ba[j][i]],prx,pry,this);
						}else{
							g.drawImage(cardimg[ba[j][i]],prx,pry,this);
						}
					}else{
						g.drawImage(backimg[backnum],prx,pry,this);
					}
				}
			}else{
				g.drawRect(prx,bay,cdw,cdh);
			}
		}
		// finishfl false means cardcheck found no move.
		if(finishfl==false && dinum!=52){
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman",Font.BOLD,14));	
			g.drawString("これ以上、",tex,tey+cdh+50);
			g.drawString("置けません。",tex,tey+cdh+70);
		}
		if(dinum==52){
			g.setColor(Color.black);
			g.setFont(f1);			
			// At mtnum 2 the animation thread draws the text; once it has run, mtnum is above 2
			// and the full text is drawn directly.
			if(mtnum==2){
				th=new Thread(this);
				th.start();
			}else{
				g.drawString(kans, (allx-kanlen)/2, ally/2);
			}
			finishfl=true;
		}
		repaint();
	}
	/**
	 * Together with dragimgba, builds the table into imgdr once per drag, leaving out the lifted
	 * cards so each drag step is a single copy.
	 */
	public void dragimgfx(Graphics g){
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		g.drawString("残り枚数："+(52-dinum),tex,tey+cdh+30);
		if(finishfl==false){
			g.setColor(Color.red);
			g.drawString("これ以上、",tex,tey+cdh+50);
			g.drawString("置けません。",tex,tey+cdh+70);
		}
	}
	public void dragimgba(Graphics g){
		g.setColor(new Color(0,158,0));
		if(tenum!=0){
			for(int i=0;i<tenum;i++){
				g.drawImage(backimg[backnum],tex+i*10,tey,this);
			}
		}else{
			g.drawRect(tex,tey,cdw,cdh);
		}
		for(int i=0;i<7;i++){
			int prx=bax+i*(cdw+w);
			int mai=ba[0][i];
			if(mai>0){
				dsh=h;
				if(mai>dspm) dsh=disth/(mai-1)+1;
				if(i!=chox){
					for(int j=1;j<=mai;j++){
						int pry=bay+j*dsh-dsh;
						if(op[i]<=j){
							g.drawImage(cardimg[ba[j][i]],prx,pry,this);
						}else{
							g.drawImage(backimg[backnum],prx,pry,this);
						}
					}
				}else{
					// Face-down rows are still drawn; face-up rows from choy down are skipped
					// because they move with the pointer.
					if(choy!=1){
						for(int j=1;j<=mai;j++){
							int pry=bay+j*dsh-dsh;
							if(op[i]<=j){
								if(j<choy){
									g.drawImage(cardimg[ba[j][i]],prx,pry,this);	
								}
							}else{
								g.drawImage(backimg[backnum],prx,pry,this);	
							}
						}
					}else{
						g.drawRect(prx,bay,cdw,cdh);		//動かすカードは写さない				
					}	
				}
			}else{
				g.drawRect(prx,bay,cdw,cdh) ;
			}
		}
	}
	/**
	 * Restores the snapshot, then draws the lifted cards from row choy down at the pointer,
	 * keeping the grab offset.
	 */
	public void dragameba(Graphics g){
		g.drawImage(imgdr,0,0,this);
		int mai=ba[0][chox];	
		dsh=h;
		if(mai>dspm) dsh=disth/(mai-1)+1;
		for(int i=choy;i<=mai;i++){
			g.drawImage(cardimg[ba[i][chox]],drx,dry+(i-choy)*dsh,this);
		}
	}
	public void actionPerformed(ActionEvent e){
		if(e.getSource()==trybt){
			restart();
			playgame(gbf);
		}else if(e.getSource()==setbt){
			// chngfl is cleared before the dialog and checked after setVisible returns; only when
			// it comes back true is a new game dealt.
			chngfl=false;
			SetScp setei=new SetScp(getFrame(),"設　　定　　変　　更",true);
			setei.setVisible(true);
			if(chngfl==true){
				chngfl=false;
				restart();
				playgame(gbf);
			}
		}
	}
	/**
	 * Records where the press landed; mouseReleased compares its own hit test with these values to
	 * tell a click from a drag.
	 */
	public void mousePressed(MouseEvent e){
		int x=e.getX()-zx;
		int y=e.getY()-zy;
		
		drgst=true;
		int sitenx,siteny,maie;
		sitenx=0;
		siteny=0;
		
		chox=0;
		choy=0;
		prspl=0;
		dr1stx=x;
		dr1sty=y;
		hntfl=false;
		// The stock hit box is one card plus 20 px for the fan of up to three backs.
		if(x>=tex && x<=tex+cdw+20 && y>=tey && y<=tey+cdh){
			prspl=1;
		}else if(x>=bax && x<=bax+cdw*7+w*6 && y>=bay && y<=bay+h*24+cdh){
			for(int i=0;i<7;i++){
				sitenx=bax+i*(cdw+w);
				if(x>=sitenx && x<=sitenx+cdw){
					maie=ba[0][i];
					chox=i;
					// An empty column reports row 0, and a single card row 1.
					if(maie==0){
						if(y>=bay && y<=bay+cdh){
							prspl=2;
							choy=0;
							distx=x-sitenx;
							disty=y-bay;
							break;
						}
					}else if(maie==1){
						if(y>=bay && y<=bay+cdh){
							prspl=2;
							choy=maie;
							distx=x-sitenx;
							disty=y-bay;
							break;
						}
					}else if(maie>1){
						// The same squeeze as playgame, so hit boxes match what is drawn.
						dsh=h;
						if(maie>dspm) dsh=disth/(maie-1)+1;
						if(y>=bay && y<=bay+maie*dsh-dsh+cdh){
							distx=x-sitenx;
							// The bottom card is fully visible, so its whole height counts.
							if(y>=bay+maie*dsh-dsh){
								prspl=2;
								choy=maie;
								disty=y-(bay+maie*dsh-dsh);
								break;
							}else{
								// Only face-up rows are searched, each dsh tall; a press on a
								// face-down row leaves choy at 0, which no move accepts.
								for(int j=op[i];j<maie;j++){
									siteny=bay+j*dsh-dsh;
									if(y>=siteny && y<siteny+dsh){
										choy=j;
										disty=y-siteny;
										prspl=2;
										return;
									}
								}
							}
						}else{
							continue;
						}
					}else{
						continue;
					} 
				}
			}
		} 
	}
	/**
	 * Finds the release target with the same hit test as mousePressed, then either clicks (deal or
	 * select, or move a held selection) or drops a drag, and finally refreshes the score, the move
	 * check and the screen.
	 */
	public void mouseReleased(MouseEvent e){   
		int x=e.getX()-zx;
		int y=e.getY()-zy;
	
		int rlspl=0;
		int canx,cany,mai,num,nxnum,bfnum;
		boolean okfl=false;
		canx=0;
		cany=0;
		if(x>=tex && x<=tex+cdw+20 && y>=tey && y<=tey+cdh){
			rlspl=1;
		}else if(x>=bax && x<=bax+cdw*7+w*6 && y>=bay && y<=bay+h*24+cdh){
			rellp :
			for(int i=0;i<7;i++){
				int sitenx=bax+i*(cdw+w);
				if(x>=sitenx && x<=sitenx+cdw){
					mai=ba[0][i];
					canx=i;
					if(mai==0){
						if(y>=bay && y<=bay+cdh){
							rlspl=2;
							cany=0;
							break;
						}
					}else if(mai==1){
						if(y>=bay && y<=bay+cdh){
							rlspl=2;
							cany=mai;
							break;
						}
					}else if(mai>1){
						dsh=h;
						if(mai>dspm) dsh=disth/(mai-1)+1;
						if(y>=bay && y<=bay+mai*dsh-dsh+cdh){
							if(y>=bay+mai*dsh-dsh){
								rlspl=2;
								cany=mai;
								break;
							}else{
								for(int j=op[i];j<mai;j++){
									int siteny=bay+j*dsh-dsh;
									if(y>=siteny && y<siteny+dsh){
									cany=j;
									rlspl=2;
									break rellp;
									}
								}
							}
						}else{
							continue;
						}
					}else{
						continue;
					} 
				}
			}
		}
		// A release within 7 px of the press, on the same target, counts as a click.
		int sitenx=Math.abs(x-dr1stx);	
		int siteny=Math.abs(y-dr1sty);
		if(sitenx<7 && siteny<7 && prspl==rlspl && prspl>0 && chox==canx && choy==cany){	//クリックしました
			if(!chofl){
				bfpl=0;
				switch(rlspl){
				case 1:
					chofl=false;
					if(tenum>0){
						// One card per click: with 3 left it goes to column 0, then 1, then 2.
						if(tefl==false){
							num=3-tenum;
							mai=ba[0][num];
							ba[mai+1][num]=te[tenum-1];
							ba[0][num]++;
							tenum--;
							if(mai==0){
								op[num]=1;
								sq[num]=1;
							}else{
								sqncheck(num);
							}
						}else{
							// Otherwise te[i] goes onto column i for every remaining card at once.
							for(int i=0;i<tenum;i++){
								mai=ba[0][i];
								ba[mai+1][i]=te[i];
								ba[0][i]++;
								if(mai==0){
									op[i]=1;
									sq[i]=1;
								}else{					         
									sqncheck(i);
								}	
							}
							tenum=0;
						}
					}
					break;
				case 2:
					mai=ba[0][canx];
					okfl=false;
					// The bottom card is always liftable; above it sqfl decides: 1 only the run
					// top, 2 any face-up row, 0 none.
					if(choy==mai){
						okfl=true;
					}else{
						if(sqfl==1){
							if(choy==sq[chox]) okfl=true;
						}else if(sqfl==2){
							if(choy>=op[chox]) okfl=true;
						}
					}
					if(okfl==true){
						// Selecting needs a real card; an empty column gives choy 0 and is
						// ignored.
						if(mai>0 && choy>0){
							bfx=canx;
							bfy=cany;
							bfpl=2;
							chofl=true;
						}
					}
					break;
				default :
				}
			}else{	//クリックで移動
				switch(rlspl){
				case 2:
					if(bfpl==2){
						// Clicking the selected column again only clears the selection below.
						if(canx!=bfx){
			 			  	mai=ba[0][canx];
			 				// When the target is empty, mai is 0 and this reads the count cell
			 				// ba[0][canx], also 0, which checkset treats as an empty column.
			 				nxnum=ba[mai][canx];
			 				num=ba[0][bfx];
							bfnum=ba[bfy][bfx];
							// The card at bfy must fit under the target's bottom card, and the
							// combined column must stay within 30 rows.
							if(checkset(nxnum,bfnum,0,false)==true && mai+num-bfy+1<=30 && num>0){       //移動禁止にするための条件
								for(int i=0;i<num-bfy+1;i++){
									ba[mai+1+i][canx]=ba[bfy+i][bfx];
									ba[bfy+i][bfx]=0;
								}
								ba[0][canx]=ba[0][canx]+num-bfy+1;
								ba[0][bfx]=ba[0][bfx]-(num-bfy+1);
								// If the run started at the first face-up row, the card above
								// turns face-up. Example: op 4 and a run lifted from row 4 give op
								// 3.
								if(op[bfx]==bfy) if(bfy>0) op[bfx]--;
								sqncheck(bfx);
								// A card moved into an empty column is face-up from row 1.
								if(mai==0){
									op[canx]=1;
									sqncheck(canx);
								}
							}
						}
					}
					break;
				default :
				}
				// Any click while holding a selection ends it, whether or not a move happened.
				chofl=false;
				bfpl=0;
			}
		}else{	//ドラッグ&ドロップです
			switch(rlspl){
			case 2:
				// The drop follows the same rules as a click move, with the pressed row choy as
				// the run top.
				if(chox!=canx){
					okfl=false;
					num=ba[0][chox];	
					if(choy==num){
						okfl=true;
					}else if(sqfl==1){
						if(choy==sq[chox]) okfl=true;
					}else if(sqfl==2){
						if(choy>=op[chox]) okfl=true;
					}
					bfnum=ba[choy][chox];
					if(okfl==true){
						if(bfnum>0 && choy>0){
							mai=ba[0][canx];	
							nxnum=ba[mai][canx];
							if(checkset(nxnum,bfnum,0,false)==true && mai+num-choy+1<=30 && num>0){      //移動禁止にするための条件
								for(int i=0;i<num-choy+1;i++){
									ba[mai+1+i][canx]=ba[choy+i][chox];
									ba[choy+i][chox]=0;
								}
								ba[0][canx]+=num-choy+1;
								ba[0][chox]-=num-choy+1;
								if(op[chox]==choy) if(choy>0) op[chox]--;
								sqncheck(chox);
								if(mai==0){
									op[canx]=1;
									sqncheck(canx);	
								}
							}
						}
					}
				}
				break;
			default :
			}
		}
		// The score is recounted before cardcheck, because cardcheck reads dinum.
		fnschk();
		finishfl=cardcheck();
		playgame(gbf);
	}
	public void mouseClicked(MouseEvent e){
		int x=e.getX();
		int y=e.getY();
		int p=e.getButton();
		// Raw coordinates: a hidden hint that fires on the second right-button click in the strip
		// above the top-right of the play area with no mouse movement between.
		if(x>allx+10){
			if(y<10){
				if(p==MouseEvent.BUTTON3){
					hntcnt++;
					if(hntcnt==2){
						hntcnt=0;
						hntfl=true;
						chofl=false;
						bfpl=0;
						bfx=0;
						bfy=0;
						cardcheck();
						playgame(gbf);
					}
				}
			}
		}				                                                                
	}
	/**
	 * Any movement resets the hint counter, so both clicks must come without moving.
	 */
	public void mouseMoved(MouseEvent e){
		hntcnt=0;
		hntfl=false;
	}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	public void mouseDragged(MouseEvent e){                                                                    
		int x=e.getX()-zx;
		int y=e.getY()-zy;
		if(prspl>1 && !chofl){
			drx=x-distx;
			dry=y-disty;
			// Only face-up cards drag; the snapshot is built on the first drag event after a
			// press.
			if(op[chox]<=choy && choy>0){
				if(drgst){
					drgst=false;
					dragimgfx(gdr);
					dragimgba(gdr);
				}
				dragameba(gbf);
				repaint();
			}
		}
	}
	public boolean checkset(int nn,int bn,int ud,boolean akfl){				//ud=0:一つ下を重ねる,1:一つ上を重ねる,2:上下どちらも akfl:AとKをつなぐ
		boolean flg=false;
		boolean ofl=false;
		if(bn>0){
			// Java's remainder keeps the sign of the dividend, so nn 0 gives nc (-1)%13+1 = 0, the
			// empty-column case.
			int nc=(nn-1)%13+1;
			int ns=(nn-1)/13;
			int bc=(bn-1)%13+1;
			int bs=(bn-1)/13;
			if(nc==0){                               //移動先が空き列
				switch(bafl){
				case 1:
					if(bc==13) flg=true;
					break;
				case 2:
					flg=true;
					break;
				default :
				}
			}else{
				if(bc>0){ 
					switch(ud){
					case 0:
						if(akfl==true){
							if(nc==1) nc=14;
						}
						// Case 0: the moving card must be one rank below the target. Example: bn 7
						// onto nn 8 passes.
						if(bc+1==nc) ofl=true;
						break;
					case 1:
						if(akfl==true){
							if(nc==13) nc=0;
						}
						if(bc-1==nc) ofl=true;
						break;
					case 2:
						if(akfl==true){
							if(bc==1&&nc==13 || bc==13&&nc==1) ofl=true; 
						}
						if(ofl==false){
							if(bc-1==nc || bc+1==nc) ofl=true; 
						}
						break;
					default:
					}	
					if(ofl){
						// Suit rule: 0 same suit, 1 opposite parity of suit index, 2 same parity,
						// 3 any.
						switch(stfl){
						case 0:
							if(bs==ns) flg=true;
							break;
						case 1:
							if(bs%2!=ns%2) flg=true;
							break;
						case 2:
							if(bs%2==ns%2) flg=true;
							break;
						case 3:		
							flg=true;
							break;
						default:
						}
					}
				}
			}
		}
		return(flg);
	}
	public void sqncheck(int x){                              //選択範囲の所まで降順か
		int bfnum,bfcd,bfst,nxnum,nxcd,nxst,num;
		boolean fl;
		// sq[x] stays 0 for an empty column; a column whose only face-up card is its bottom card
		// gets that row.
		num=ba[0][x];
		sq[x]=0;
		if(num==1){
			sq[x]=1;
		}else if(num>1){
			if(op[x]==num){
				sq[x]=num;
			}else if(num>op[x]){
				sq[x]=op[x];
				bfnum=ba[num][x];
				bfcd=(bfnum-1)%13+1;
				bfst=(bfnum-1)/13;
				// Walks upward from the bottom card while each card above is one rank higher and
				// passes the stfl rule. sq[x] ends as the top row of that descending run, and a
				// mismatch sets it to the row just below. The walk stops at op[x], so face-down
				// rows never join the run.
				for(int i=num-1;i>=op[x];i--){
					nxnum=ba[i][x];
					nxcd=(nxnum-1)%13+1;
					nxst=(nxnum-1)/13;
					if(bfcd+1==nxcd){
						fl=false;
						switch(stfl){
						case 0:
							if(bfst==nxst) fl=true;
							break;
						case 1:
							if(bfst%2!=nxst%2) fl=true;
							break;
						case 2:
							if(bfst%2==nxst%2) fl=true;
							break;
						case 3:
							fl=true;
							break;
						default:
						}
						if(fl){
							bfcd=nxcd;
							bfst=nxst;
						}else{
							sq[x]=i+1;
							break;
						}
					}else{
						sq[x]=i+1;
						break;
					}
				}
			}
		}
	}
	public void fnschk(){                                    //同じマークで降順に並んだ枚数を数える
		dinum=0;
		for(int i=0;i<7;i++){
			int cnt=0;
			int mai=ba[0][i];
			if(mai>1){
				for(int j=op[i];j<mai;j++){
					int bfnum=ba[j][i];
					int bfcd=(bfnum-1)%13+1;
					int bfst=(bfnum-1)/13;
					int nxnum=ba[j+1][i];
					int nxcd=(nxnum-1)%13+1;
					int nxst=(nxnum-1)/13;
					if(bfst==nxst){
						if(bfcd==nxcd+1){
							cnt++;
							continue;
						}
					}
				}
			}
			// Pairs are counted, so a full 13-card run gives 12; a 13-card column with 12 pairs is
			// scored 13, so 52 means the game is won.
			if(cnt==12 && mai==13) cnt=13;
			dinum+=cnt;
		}
	}
	public boolean cardcheck(){                                  //カード配置可能チェック
		boolean chkfl=false;
		int blk=0;
		// Once play has started and reserve cards remain, a move always exists (dealing), so the
		// search runs only when the stock is empty, while dealing, or for a hint.
		if(tenum==0 || strfl==false || hntfl==true){
			mainlp :
			for(int i=0;i<7;i++){
				int mai=ba[0][i];
				if(mai>0){
					int nxnum=ba[mai][i];
					for(int j=0;j<7;j++){
						if(i!=j){
							if(op[j]>0){
								int num=ba[0][j];
								int bfnum=ba[num][j];
								// Tries moving source column j onto column i: first its bottom
								// card, then with sqfl above 0 its run top, then with sqfl 2 every
								// face-up row; the first fit stops the search and, for a hint,
								// becomes the selection.
								if(checkset(nxnum,bfnum,0,false)==true && mai<30){
									if(hntfl==true){
										bfx=j;
										bfy=num;
										bfpl=2;
										chofl=true;
									}
									chkfl=true;
									break mainlp;
								}
								if(sqfl>0){
									bfnum=ba[sq[j]][j];
									if(checkset(nxnum,bfnum,0,false)==true & mai+num-sq[j]+1<=30){
										if(hntfl==true){
											bfx=j;
											bfy=sq[j];
											bfpl=2;
											chofl=true;
										}
										chkfl=true;
										break mainlp;
									}
									if(sqfl==2){
										if(num>=op[j]){
											for(int k=num;k>=op[j];k--){
												bfnum=ba[k][j];
												if(checkset(nxnum,bfnum,0,false)==true && mai+num-k+1<=30){
													if(hntfl==true){
														bfx=j;
														bfy=k;
														bfpl=2;
														chofl=true;
													}
													chkfl=true;
													break mainlp;
												}
											}
										}
									}
								}
							}
						}
					}		
				}else{
					// For an empty column with bafl 1, a king at a liftable row counts, but not at
					// row 1, where the move would change nothing.
					if(bafl==1){
						for(int j=0;j<7;j++){
							if(i!=j){
								if(op[j]>0){
									int num=ba[0][j];
									int bfnum=ba[num][j];
									int n=(bfnum-1)%13+1;
									if(n==13 && num>1){
										if(hntfl==true){
											bfx=j;
											bfy=num;
											bfpl=2;
											chofl=true;
										}
										chkfl=true;
										break mainlp;
									}
									if(sqfl>0){
										bfnum=ba[sq[j]][j];
										n=(bfnum-1)%13+1;
										if(n==13 && sq[j]>1){
											if(hntfl==true){
												bfx=j;
												bfy=sq[j];
												bfpl=2;
												chofl=true;
											}
											chkfl=true;
											break mainlp;
										}
										if(sqfl==2){
											if(num>=op[j]){
												for(int k=num;k>=op[j];k--){
													bfnum=ba[k][j];
													n=(bfnum-1)%13+1;
													if(n==13 && k>1){
														if(hntfl==true){
															bfx=j;
															bfy=k;
															bfpl=2;
															chofl=true;
														}
														chkfl=true;
														break mainlp;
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
		}else{
			chkfl=true;
		}
		// When any card may enter an empty column, a column with face-down cards and only its
		// bottom card face-up counts as a move, as does uncovering a card that another column's
		// card could then join.
		if(chkfl==false && bafl==2){    //空白補助処理　表示条件は上記と一緒（重複してる）
			for(int i=0;i<7;i++){
				int mai=ba[0][i];
				if(mai==0) blk++;
			}
			if(blk>0){
				outb :
				for(int i=0;i<7;i++){	
					int mai=ba[0][i];
					if(mai>0){
						for(int j=0;j<7;j++){
							int num=ba[0][j];
							if(i!=j && num>1){
								if(num==op[j]){
									if(hntfl==true){
										bfx=j;
										bfy=num;
										bfpl=2;
										chofl=true;
									}
									chkfl=true;
									break outb;
								}else{
 									int n=Math.min(num-op[j]+1,blk);
									if(num>=num-n+1){
										for(int k=num;k>=num-n+1;k--){
											if(k>1){
												int nxnum=ba[k-1][j];
												for(int l=0;l<7;l++){
													if(i!=l && j!=l){
														int nm=ba[0][l];
														if(nm>0 && num>sq[l]){
															for(int m=nm;m>sq[l];m--){	
																int bfnum=ba[m][l];
																if(checkset(nxnum,bfnum,0,false)==true){
																	if(hntfl==true){
																		bfx=j;
																		bfy=num;
																		bfpl=2;
																		chofl=true;
																	}
																	chkfl=true;
																	break outb;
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
				}
			}
		}
		// With msgfl off, or once the game is won, the "no more moves" message is suppressed. The
		// deal loop (strfl false) always gets the real result.
		if(strfl && (msgfl==false || dinum==52)) chkfl=true;	
		return(chkfl);
	}
			/**
			 * Walks up the container chain to the enclosing Frame for the dialog owner; returns
			 * null if there is none.
			 */
			public Frame getFrame(){
			Container parent=this.getParent();
			while(!(parent instanceof Frame) && parent!=null){
				parent=parent.getParent();
			}
			return (Frame)parent;
		}
}
