/*
 * Runs a Spiderette-style solitaire game as an AWT applet. A background thread loads the card and
 * back sprite sheets and cuts them into images; the game is then dealt, drawn and played with the
 * mouse. All state lives in fields: ba holds the seven columns, te the stock, and op, sq and mv
 * mark for each column the first face-up row and the tops of its movable runs, which sqncheck
 * recomputes after each change. Mouse press and release hit-test the same layout that playgame
 * draws, and every release ends with cardcheck, fnschk and a full redraw into the off-screen
 * buffer gbf, which paint copies to the screen.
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

public class spidertt extends Applet implements ActionListener, MouseListener,
        MouseMotionListener, Runnable {

	private static final long serialVersionUID = 1L;
	Image cdimg,bkimg,dkimg,imgfix,imgbf,imgdr;
    Image[] cardimg=new Image[54];
    Image[] darkimg=new Image[54];
    static Image[] backimg=new Image[13];
    Graphics gfix,gbf,gdr;
    MediaTracker mt;
    Thread th=null;
    int mtnum;
    /**
     * Column table: ba[0][c] is the card count of column c and ba[1..30][c] hold card ids from top
     * to bottom, so a column holds at most 30 cards. An id k encodes rank (k-1)%13+1 and suit
     * (k-1)/13; for example, 27 is rank 1 of suit 2.
     */
    int[][] ba=new int[31][7];
    /**
     * Stock of undealt card ids; the top card is te[tenum-1] and entries from tenum upward are 0.
     */
    int[] te=new int[25];
    int[] sq=new int[7]; // must move and right-side
    int[] op=new int[7]; // fixed openup index & fix up pos
    int[] mv=new int[7]; // must move pos
    /**
     * bafl decides what may go into an empty column, sqfl which runs may move as a unit, and stfl
     * the suit rule used by checkset and sqncheck; cardini sets them to 2, 2 and 3.
     */
    static int cdw,cdh,backmax,backnum,bafl,sqfl,stfl;
    /**
     * When msgfl is false, cardcheck reports a move in every case. chngfl is cleared before the
     * settings dialog opens and read after it closes to decide on a restart.
     */
    static boolean chngfl,msgfl;
    /**
     * dinum is the finished-card count from fnschk. w is the gap between columns and h the step
     * between cards. dspm is how many cards fit at step h, disth the height left below a column's
     * first card, and dsh the step used for the column currently being drawn or hit-tested.
     */
    int dinum,w,h,tenum,disth,dsh,dspm=20;
    Button trybt,setbt;
    /**
     * bax,bay is the first column's top-left corner and tex,tey the stock slot. chox,choy are the
     * column and row hit on press, and prspl says what the press hit (0 nothing, 1 stock, 2
     * column). dr1stx,dr1sty is the press point, used to tell a click from a drag.
     */
    int bax,bay,tex,tey,chox,choy,prspl,dr1stx,dr1sty;
    /**
     * dspfl toggles the loading text on and off. finishfl false shows the no-move message. drgst
     * is set by a press on a card and cleared by the first drag event, so the drag background is
     * built only once.
     */
    boolean dspfl,finishfl,drgst;
    /**
     * drx,dry is the top-left of the dragged cards and distx,disty the grab offset inside the
     * pressed card.
     */
    int drx,dry,distx,disty;
    boolean chofl;     // move area choice flag
    int bfx,bfy,bfpl;  // move area choice pos
    boolean hntfl;     // hint flag
    int hntcnt;        // hint count
    /**
     * Offset of the play buffer imgbf inside imgfix; mouse coordinates are shifted by it into
     * play-area coordinates.
     */
    final int zx=8,zy=38;
    int allx,ally;
    Font f1=new Font("TimesRoman", Font.BOLD, 30);
    String kans="CONGRATULATION!";
    /**
     * Pixel width of the congratulation text in f1, used to centre it.
     */
    int kanlen=getFontMetrics(f1).stringWidth(kans);    

    public void init() {
    	setLayout(null);
		// The play area leaves room for the border, title and footer that dspset draws. imgfix
		// covers the whole applet, while imgbf and imgdr cover only the play area.
		allx=getSize().width-16;
		ally=getSize().height-61;
        setBackground(new Color(208,158,0));
        setForeground(Color.black);
        imgfix=createImage(getSize().width,getSize().height);
        gfix=imgfix.getGraphics();

        // From here on getBackground returns this green, which openwait, playgame and dragimgfx
        // use to clear the play area.
        setBackground(new Color(0,128,0));
        setForeground(Color.black);
        imgbf=createImage(allx,ally);
        gbf=imgbf.getGraphics();
        imgdr=createImage(allx,ally);
        gdr=imgdr.getGraphics();

    	dspfl=true;
    	// mtnum tracks progress: 0 while the sheets load, 1 while card images are cut, 2 while
    	// playing, and above 2 during the congratulation animation.
    	mtnum=0;

    	msgfl=true;
        add(trybt=new Button("開　始"));
        trybt.setBounds(50,10,60,20);
        add(setbt=new Button("設　定"));
        setbt.setBounds(130,10,60,20);
        trybt.addActionListener(this);
        setbt.addActionListener(this);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        mt=new MediaTracker(this);
        cdimg=getImage(getCodeBase(),"trump.gif");
        // Both sheets share tracker ID 0, so run can wait for them together before sizing the
        // cards.
        mt.addImage(cdimg,0);
        bkimg=getImage(getCodeBase(),"back.gif");
        mt.addImage(bkimg,0);
        backnum=1;
        // The frame is drawn once into imgfix; later redraws touch only imgbf, which paint copies
        // inside the frame.
        dspset(gfix);
    }
    
    /**
     * Must run after run has set cdw, cdh and backmax from the loaded sheets, because every crop
     * and layout value below depends on them.
     */
    public void cardini() {
    	int i,j,k;
    	// A fresh tracker with ID 1 lets run wait only for the derived images.
    	mt=new MediaTracker(this);
	    ImageFilter filter=new DarkFilter();
	    ImageProducer producer=new FilteredImageSource(cdimg.getSource(),filter);
	    dkimg=createImage(producer);
	    mt.addImage(dkimg,1);
    	for(i=0;i<4;i++) {
    		for(j=0;j<13;j++) {
    			// Card id k maps to sheet row i (suit) and column j (rank-1), so ids 1..52 fill
    			// cardimg and darkimg and index 0 stays unused.
    			k=i*13+j+1;
    	        cardimg[k]=createImage(new FilteredImageSource(cdimg.getSource(),
    	        		new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
    	        darkimg[k]=createImage(new FilteredImageSource(dkimg.getSource(),
    	        		new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
    	        mt.addImage(cardimg[k],1);
    	        mt.addImage(darkimg[k],1);
    		} 
    	}
    	for(i=0;i<backmax;i++) {
    		backimg[i]=createImage(new FilteredImageSource(bkimg.getSource(),
    				new CropImageFilter(i*cdw,0,cdw,cdh)));
    		mt.addImage(backimg[i],1);
    	}
    	// The width left after eight card widths (stock plus seven columns) and 60 pixels of
    	// margin is shared among the six gaps. For example, allx 600 and cdw 50 give
    	// w=(600-400-60)/6=23.
    	w=(allx-8*cdw-60)/6;
    	// h is first the step that would fit dspm (20) cards, then clamped between cdh/6.4 and
    	// cdh/5+1. dspm is then recomputed from the clamped step.
    	h=(ally-cdh-10)/(dspm-1);
    	if(h<(int)(cdh/6.4)) {
    		h=(int)(cdh/6.4);
    	}
    	else if(h>(cdh/5+1)) {
    		h=cdh/5+1;
    	} 
    	dspm=(ally-cdh-10)/h+1;
    	// Centres the stock and columns horizontally; tey places the first row so that dspm cards
    	// at step h end 10 pixels above the bottom.
    	tex=(allx-8*cdw-6*w-30)/2;
		tey=ally-cdh-h*(dspm-1)-10;
    	bax=tex+cdw+30;
    	bay=tey;
    	// disth squeezes a column holding more than dspm cards, using dsh=disth/(mai-1)+1; for
    	// example, disth 300 and 21 cards give a step of 16.
    	disth=ally-bay-cdh;    	
    	bafl=2;
    	sqfl=2;
    	stfl=3;
        // restart also deals the first game.
        restart();
    }
    
    public void restart() {
        int i,j;
        for(i=0;i<7;i++) {
            for(j=0;j<31;j++) {
                ba[j][i]=0;
            }
        }
        for(i=0;i<25;i++) {
            te[i]=0;
        }
        chofl=false;
        // mtnum 2 lets playgame start the congratulation thread again after the next won game.
        finishfl=true;
        // hint state
        hntfl=false;
        hntcnt=0;
        mtnum=2;
        
        // deal again until a playable layout comes up
        do {
        	cardset();
        }while(cardcheck()==false);
    }
    
    public void cardset() {
        int i,j,num,es;
        int[] rd=new int[52];
        for(i=0;i<52;i++) {
            rd[i]=i+1;
        }
        // Fisher-Yates shuffle: step i swaps rd[i] with a random entry from rd[i..51].
        for(i=0;i<51;i++) {
            num=(int)(Math.random()*(52-i));
            es=rd[num+i];
            rd[num+i]=rd[i];
            rd[i]=es;
        }
        num=0;
        // Deals row by row: pass i puts one card into each column from i to 6, so column c gets
        // c+1 cards, 28 in all. The remaining 24 ids go to the stock.
        for(i=0;i<7;i++) {
            for(j=i;j<7;j++) {
                ba[i+1][j]=rd[num];
                num++;
            }
            ba[0][i]=i+1;
            sq[i]=i+1;      // only the top card is open at first
            mv[i]=i+1;
            op[i]=i+1;      // fix up pos
        }
        for(i=28;i<52;i++) {
            te[i-28]=rd[i];
        }
        tenum=24;
        dinum=0;
        fnschk();          // count completed cards
    }

    public void paint(Graphics g) {
        // imgbf is copied into the frame first, so the screen receives one finished image.
        gfix.drawImage(imgbf,zx,zy,this);
        g.drawImage(imgfix,0,0,this);
    }

    /**
     * Skips the default background clear, so the buffer replaces the screen without flicker.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public void start() {
        // The loader thread starts only while mtnum is below 2. th stays set until loading ends,
        // so repeated start calls do not start a second loader.
        if(th==null && mtnum<2) {
            th=new Thread(this);
            th.start();
        }
        repaint();
    }

    /**
     * Clearing th does not stop the thread itself; run() ends on its own. th is kept while
     * loading; once it is null, playgame() can launch a fresh thread.
     */
    public void stop() {
        if(th!=null && mtnum>=2) {
            th=null;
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
     * Chooses its job by mtnum: below 2 it loads and prepares the images; at 2 it plays the
     * congratulation animation that playgame starts.
     */
    public void run() {
    	if(mtnum<2) {
	    	dspfl=true;
	        // Polls every 500 ms; each openwait call flips the loading text, so it blinks.
	        while(!mt.checkID(0, true)) {
	        	openwait(gbf);
	            try {Thread.sleep(500);}
	            catch(InterruptedException e) {} 
	        }
	    	// Each card sheet is 13 cards wide and 4 high, and the +1 also accepts a width one
	    	// pixel short of a multiple of 13.
	    	cdw=(cdimg.getWidth(this)+1)/13;
	    	cdh=(cdimg.getHeight(this)+1)/4;
	    	// backmax is how many backs fit in the back sheet, capped at 13, the length of
	    	// backimg.
	    	backmax=(bkimg.getWidth(this)+1)/cdw;
	    	if(backmax>13) backmax=13;
	    	mtnum=1;
	    	openwait(gbf);
	    	cardini();        
	        while(!mt.checkID(1,true)) {
	        	openwait(gbf);
	            try {Thread.sleep(500);}
	            catch(InterruptedException e) {} 
	        }
	    	mtnum=2;    
	        stop();
	        playgame(gbf); 
    	}
    	else if(mtnum==2) {
    		// Runs fifteen steps, one per character of CONGRATULATION!; mtnum goes from 3 to 17
    		// and kansei shows its first mtnum-2 letters. mtnum then stays above 2, so later
    		// redraws of the won game draw the full text instead of animating again.
    		for(int i=0;i<15;i++) {
    			mtnum++;
    			kansei(gbf);
	            try {Thread.sleep(150);}
	            catch(InterruptedException e) {}    
    		}
    		stop();
    	}
    	return;
    }
    
    public void openwait(Graphics g) {
		g.setColor(this.getBackground());
		g.fillRect(0, 0, allx, ally);
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.setColor(new Color(255,255,0));    	
		// Text is drawn only on calls where dspfl was true before flipping, so successive calls
		// alternately show and hide it.
		if(!dspfl) {
			dspfl=true;
		}
		else {
			dspfl=false;
			if(mtnum==0) {
				g.drawString("Loading .....",(allx-130)/2,(ally-120)/2);
			}
			else {
				g.drawString("Setting .....",(allx-130)/2,(ally-120)/2);
			}
		}
		repaint();
    }

    public void kansei(Graphics g) {
		// Relies on the font and colour playgame left on g (f1 and black) before starting the
		// thread. The area is not cleared, so each longer prefix covers the previous one.
		g.drawString(kans.substring(0,mtnum-2),(allx-kanlen)/2,ally/2);
		repaint();
    }

    /**
     * Paints the fixed frame: background, border, title line, footer texts, and darker and lighter
     * edge lines around the play area.
     */
    public void dspset(Graphics g) {
        g.setColor(new Color(208,158,0));
        g.fillRect(0,0,getSize().width,getSize().height);
        g.setColor(Color.black);
        g.drawRect(5,5,getSize().width-11,getSize().height-26);
        g.drawLine(5,35,allx+10,35);
        g.setFont(new Font("TimesRoman",Font.BOLD,26));
        g.drawString("S  P  I  D  E  R  E  T  T  E",allx-485,30);
        g.setFont(new Font("TimesRoman",Font.PLAIN,12));
        g.drawString("S p i d e r e t t e  Ver1.1",15,ally+54);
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

    /**
     * Redraws the whole play area into g from the current state; restarts and every mouse release
     * end here.
     */
    public void playgame(Graphics g) {
        int prx,pry,mai,j;
        g.setColor(this.getBackground());
        g.fillRect(0,0,allx,ally);
        g.setColor(Color.black);
        g.setFont(new Font("TimesRoman",Font.BOLD,14));
        // The counter shows 52 minus the cards fnschk counted as finished.
        g.drawString("残り枚数："+(52-dinum),tex,tey+cdh+30);
        g.setColor(new Color(0,158,0));
        // An empty stock is drawn as an outline, otherwise as the current card back.
        if(tenum==0) {
            g.drawRect(tex,tey,cdw,cdh);
        }
        else {
            g.drawImage(backimg[backnum],tex,tey,this);
        }
        for(int i=0;i<7;i++) {
            prx=bax+i*(cdw+w);
            mai=ba[0][i];
            if(mai>0) {
            	dsh=h;
            	// A long column is squeezed so that its last card still ends inside the play area.
            	if(mai>dspm) dsh=disth/(mai-1)+1;
                // While a selection is active in this column, rows from bfy down use the darkened
                // images to mark the cards that will move.
                if(chofl==true && bfpl==2 && bfx==i) {
                	for(j=1;j<=mai;j++) {
                		pry=bay+dsh*j-dsh;
                		if(j>=bfy) {
                			g.drawImage(darkimg[ba[j][i]],prx,pry,this);
                		}
                		else {
                			// Rows above op are face down.
                			if(j>=op[i]) {
                				g.drawImage(cardimg[ba[j][i]],prx,pry,this);
                			}
                			else {
                				g.drawImage(backimg[backnum],prx,pry,this);
                			}
                		}
                	}
                }
                else {
                	for(j=1;j<=mai;j++) {
                		pry=bay+dsh*j-dsh;
                		if(j>=op[i]) {
                			g.drawImage(cardimg[ba[j][i]],prx,pry,this);
                		}
                		else {
                			g.drawImage(backimg[backnum],prx,pry,this);
                		}
                	}
                }
            }
            else {
                g.drawRect(prx,bay,cdw,cdh);
            }
        }
        if(finishfl==false) {
        	g.setColor(Color.red);
        	g.setFont(new Font("TimesRoman",Font.BOLD,14));
        	g.drawString("これ以上、",tex,tey+cdh+60);
        	g.drawString("置けません。",tex,tey+cdh+80);
        }
        // A count of 52 means the game is won. With mtnum 2 the animation thread is started; once
        // the animation has raised mtnum, redraws draw the full text directly.
        if(dinum==52) {
        	g.setColor(Color.black);
        	g.setFont(f1);
        	if(mtnum==2) {
        		th=new Thread(this);
        		th.start();
        	}
        	else {
        		g.drawString(kans,(allx-kanlen)/2,ally/2);
        	}    
        	finishfl=true;
        }
        repaint();
    }

    /**
     * Together with dragimgba, builds the drag background in imgdr: this method clears the area
     * and draws the texts, and dragimgba draws the table without the dragged cards.
     */
    public void dragimgfx(Graphics g) {
        g.setColor(this.getBackground());
        g.fillRect(0,0,allx,ally);
        g.setColor(Color.black);
        g.setFont(new Font("TimesRoman",Font.BOLD,14));
        g.drawString("残り枚数："+(52-dinum),tex,tey+cdh+30);
        if(finishfl==false) {
        	g.setColor(Color.red);
        	g.setFont(new Font("TimesRoman",Font.BOLD,14));
        	g.drawString("これ以上、",tex,tey+cdh+60);
        	g.drawString("置けません。",tex,tey+cdh+80);
        }
    }

    public void dragimgba(Graphics g) {
        int prx,pry,mai,j;
        g.setColor(new Color(0,158,0));
        if(tenum==0) {
            g.drawRect(tex,tey,cdw,cdh);
        }
        else {
            g.drawImage(backimg[backnum],tex,tey,this);
        }
        for(int i=0;i<7;i++) {
            prx=bax+i*(cdw+w);
            mai=ba[0][i];
            if(mai>0) {
            	dsh=h;
            	if(mai>dspm) dsh=disth/(mai-1)+1;
            	// In the pressed column only rows above choy are drawn, because rows from choy
            	// down follow the mouse; if choy is row 1 the slot is shown empty.
            	if(prspl>0 && chox==i) {
            		if(choy>1) {
                		for(j=1;j<choy;j++) {
                			pry=bay+dsh*j-dsh;
                			if(j>=op[i]) {
                				g.drawImage(cardimg[ba[j][i]],prx,pry,this);
                			}
                			else {
                				g.drawImage(backimg[backnum],prx,pry,this);
                			}
                		}
            		}
            		else {
            			g.drawRect(prx,bay,cdw,cdh);
            		}
            	}
            	else {
            		for(j=1;j<=mai;j++) {
            			pry=bay+dsh*j-dsh;
            			if(j>=op[i]) {
            				g.drawImage(cardimg[ba[j][i]],prx,pry,this);
            			}
            			else {
            				g.drawImage(backimg[backnum],prx,pry,this);
            			}
            		}
            	}
            }
            else {
                g.drawRect(prx,bay,cdw,cdh);
            }
        }
    }

    /**
     * Called on each drag event: restores the saved background from imgdr into g, then draws rows
     * choy to the end of column chox at the mouse, spaced like the column.
     */
    public void dragameba(Graphics g) {
        int mai;
        g.drawImage(imgdr,0,0,this);
        mai=ba[0][chox];
        dsh=h;
        if(mai>dspm) dsh=disth/(mai-1)+1;
        for(int i=choy;i<=mai;i++) {
        	g.drawImage(cardimg[ba[i][chox]],drx,dry+(i-choy)*dsh,this);
        }
    }
                
    /**
     * trybt deals a new game. setbt opens the settings dialog and deals again if chngfl is true
     * once the dialog is shown.
     */
    public void actionPerformed(ActionEvent e) {
        if(e.getSource()==trybt) {
            restart();
            playgame(gbf);
        }
        else if(e.getSource()==setbt) {
            chngfl=false;
            SetSpt setei=new SetSpt(getFrame(),"設　　定　　変　　更",true);
            setei.setVisible(true);
            if(chngfl==true) {
            	chngfl=false;
                restart();
                playgame(gbf);
            }
        }
    }
        
    /**
     * Records what the press hit, for mouseReleased and mouseDragged to use.
     */
    public void mousePressed(MouseEvent e) {
        int taka,y,i,j,siteny,sitenx;
        int x=e.getX()-zx;
        y=e.getY()-zy;
        drgst=false;
        // Because these are reset, a press outside the stock and the columns leaves prspl 0, and
        // the release then does neither a click nor a drop.
        sitenx=siteny=chox=choy=prspl=0;
        dr1stx=x;
        dr1sty=y;
        if(x>=tex && x<=tex+cdw && y>=tey && y<=tey+cdh) {
            prspl=1;
        }
        else if(x>=bax && x<=bax+cdw*7+w*6 && y>=bay) {
            for(i=0;i<7;i++) {
            	sitenx=bax+i*(cdw+w);
            	if(x>=sitenx && x<=sitenx+cdw) {
            		int mai=ba[0][i];
            		chox=i;
            		// An empty column can be hit only on its outline; choy stays 0 there, which
            		// marks an empty target.
            		if(mai==0) {
            			if(y>=bay && y<=bay+cdh) {
            				prspl=2;
            				break;}
            		}
            		else if(mai>0) {
            			dsh=h;
            			if(mai>dspm) dsh=disth/(mai-1)+1;
            			// Only face-up rows are hit-tested. Each row owns the dsh-pixel strip down
            			// to the next card, and the last row the full card height; for example,
            			// with bay 50 and dsh 20 a press at y 95 falls in row 3.
            			for(j=op[i];j<=mai;j++) {
            				if(j==mai) {
            					taka=cdh;}
            				else {
            					taka=dsh;
            			    }
            				siteny=bay+dsh*j-dsh;
            				if(y>=siteny && y<siteny+taka) {
            					drgst=true;
            					choy=j;
            					// The grab offset keeps the dragged cards under the pointer at the
            					// spot where they were taken.
            					distx=x-sitenx;
            					disty=y-siteny;
            					prspl=2;
            					break;
            				}
            			}  
            		}
                if(drgst==true) {break;}
            	}
            }
        }
    }
    
    /**
     * Hit-tests the release point like mousePressed, storing the result in canx, cany and rlspl.
     * It then treats the press and release as either a click or a drag-and-drop.
     */
    public void mouseReleased(MouseEvent e) {
        int x=e.getX()-zx,i,j;
        int canx=0,cany=0,siteny=0,sitenx=0;
        int taka,rlspl=0,bfnum,nxnum,mai;
        int y=e.getY()-zy;
        if(x>=tex && x<=tex+cdw && y>=tey && y<=tey+cdh) {
        	rlspl=1;
        }
        else if(x>=bax && x<=bax+cdw*7+w*6 && y>=bay) {
            for(i=0;i<7;i++) {
            	sitenx=bax+i*(cdw+w);
            	if(x>=sitenx && x<=sitenx+cdw) {
            		mai=ba[0][i];
            		canx=i;
            		if(mai==0) {
            			if(y>=bay && y<=bay+cdh) {rlspl=2;break;}
            		}
            		else if(mai>0) {
            			dsh=h;
            			if(mai>dspm) dsh=disth/(mai-1)+1;
            			for(j=op[i];j<=mai;j++) {
            				if(j==mai) {
            					taka=cdh;}
            				else {
            					taka=dsh;
            			    }
            				siteny=bay+dsh*j-dsh;
            				if(y>=siteny && y<siteny+taka) {
            					cany=j;
            					rlspl=2;
            					break;
            				}
            			}  
            		}
                if(cany>0) {break;}                
            	}
            }
        }
        int distx=Math.abs(x-dr1stx);
        int disty=Math.abs(y-dr1sty);
        // A click needs less than 7 pixels of movement on both axes and the same stock or card hit
        // at press and release.
        if(distx<7 && disty<7 && prspl>0 && chox==canx && cany==choy && prspl==rlspl) {
            // With no selection active, a click deals from the stock or selects a run.
            if(chofl==false) {
            	bfpl=0;
            	switch(rlspl) {
            		case 1: // draw cards
            			if(tenum>0) {
            				int num;
            				// Deals up to seven stock cards, one per column from the left, taken
            				// from the end of te; for example, with tenum 3, columns 0 to 2 get
            				// te[2], te[1] and te[0].
            				if(tenum>7) {num=7;} else num=tenum;
            				for(i=1;i<=num;i++) {
            					mai=ba[0][i-1];
            					ba[mai+1][i-1]=te[tenum-i];
            					ba[0][i-1]++;
            					te[tenum-i]=0;
            					// A card landing in an empty column is face up and starts its own
            					// run.
            					if(mai==0) {
            						op[i-1]=1;
            						sq[i-1]=1;
            					}
            					else {
            						sqncheck(i-1);
            					}
            				}
            				tenum=tenum-num;
            			}
            			break;
            		case 2:  // select 1 card
            			mai=ba[0][canx];
            			if(mai>0 && choy>0) {
            				// The bottom card is selectable directly. A higher row is selectable
            				// only when it starts the same-suit run mv (sqfl above 0) or, with
            				// sqfl 1, the run sq allowed by the suit rule.
            				if(cany==mai) {
            					bfx=canx;
            					bfy=cany;
            					bfpl=2;
            					chofl=true;
            				}
            				else {
            					if(sqfl>0) {
            						if(cany==mv[canx]) {
            							bfx=chox;
                    					bfy=cany;
                    					bfpl=2;
                    					chofl=true;            							
            						}
            						else {
            							if(sqfl==1 && cany==sq[canx]) {
            								bfx=chox;
                        					bfy=cany;
                        					bfpl=2;
                        					chofl=true;
            							}                
            						}
            					}
            				}
            			}
            			break;
            	}
            }
			else {  // cards set
            	chofl=false;
            	switch(rlspl) {
            		case 2:
            			if(bfpl==2) {
            				if(canx!=bfx) {
            					mai=ba[0][canx];
            					int num=ba[0][bfx];
            					// For an empty target mai is 0, so this reads the count
            					// ba[0][canx], which is 0, and checkset treats 0 as an empty
            					// column.
            					nxnum=ba[mai][canx];
            					bfnum=ba[bfy][bfx];
                				int sa=num-bfy+1;
            					// The move also needs room: the target may hold at most 30 rows.
            					if(checkset(nxnum,bfnum,0,false)==true && mai+sa<=30) {
            						for(i=1;i<=sa;i++) {
            							ba[mai+i][canx]=ba[bfy+i-1][bfx];
            							ba[bfy+i-1][bfx]=0;
            						}
            						// If the moved rows began at the first face-up row, op steps
            						// up one and turns the card above face up; a column emptied
            						// completely ends with op 0.
            						if(bfy==op[bfx])
                						op[bfx]--;                				
            						if(mai==0)
                						op[canx]=1;
            						ba[0][canx]=ba[0][canx]+sa;
            						ba[0][bfx]=ba[0][bfx]-sa;
            						// Both columns' runs changed, so sq and mv are recomputed for
            						// both.
            						sqncheck(bfx);
            						sqncheck(canx);
            					}
            				}
            			}
            			break;
            	}
            }
        }
        else {
        	// Drag-and-drop does the same move as the second click. The grabbed row choy must be
        	// the bottom card or start an allowed run; this is checked here because mouseDragged
        	// lets any face-up row be dragged.
        	switch(rlspl) {
        		case 2:
        			if(prspl==2) {
        				if(chox!=canx && choy>0) {
        					int num=ba[0][chox];
            			    boolean fl=false;
        					if(num>0) {
        						if(num==choy) fl=true;
            					else if(sqfl>0) {
            						if(choy==mv[chox]) fl=true;
            						else if(sqfl==1 && choy==sq[chox]) fl=true;
            					}
        						bfnum=ba[choy][chox];
        						if(fl==true && bfnum>0) {
        							mai=ba[0][canx];
        							nxnum=ba[mai][canx];
        							int sa=num-choy+1;
        							if(checkset(nxnum,bfnum,0,false)==true && mai+sa<=30) {
        								for(i=1;i<=sa;i++) {
        									ba[mai+i][canx]=ba[choy+i-1][chox];
        									ba[choy+i-1][chox]=0;
        								}
        								if(choy==op[chox])
        			    					op[chox]--;
        								if(mai==0)
        			    					op[canx]=1;
        								ba[0][canx]=ba[0][canx]+sa;
        								ba[0][chox]=ba[0][chox]-sa;
        								sqncheck(chox);
        								sqncheck(canx);
        							}
        						}
        					}
        				}
        			}
        			break;
        	}
        }
        // cardcheck decides whether the no-move message shows and fnschk updates the finished
        // count. The full redraw also replaces any drag image.
        finishfl=cardcheck();
        fnschk();
        playgame(gbf);
    }

    /**
     * Uses raw coordinates: the hint spot is the strip above the frame's right end, with x beyond
     * allx+10 and y under 10.
     */
    public void mouseClicked(MouseEvent e) {
    	int x=e.getX();
    	int y=e.getY();
    	int p=e.getButton();
    	if(x>allx+10 && y<10) {
    		// hint area: two right clicks show a hint
    		if(p==3) {
    			// Button 3 is the right button. Any mouse movement resets hntcnt, so two right
    			// clicks there without moving are needed. cardcheck then stores the first move it
    			// finds as the selection, and playgame shows it darkened.
    			hntcnt++;
    			if(hntcnt==2) {
    				chofl=false;
    				bfpl=0;
    				bfx=0;
    				bfy=0;
    				hntcnt=0;
            		hntfl=true;
            		cardcheck();
                    playgame(gbf);
    			}
    		}
    	}
    }

    /**
     * Moving the mouse cancels a pending hint count and turns hint marking off for later cardcheck
     * calls.
     */
    public void mouseMoved(MouseEvent e) {
    	hntcnt=0;
    	hntfl=false;
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
    
    public void mouseDragged(MouseEvent e) {
        int x=e.getX()-zx;
        int y=e.getY()-zy;
        // A drag starts only from a pressed column card while no click selection is active.
        if(prspl==2) {
            if(chofl==false) {
                drx=x-distx;
                dry=y-disty;    
                    if(choy>=op[chox] && choy>0) {
                        // The first drag event builds the background in imgdr; later events only
                        // redraw the moving cards over it.
                        if(drgst==true) {
                            drgst=false;
                            dragimgfx(gdr);
                            dragimgba(gdr);
                        }
                        dragameba(gbf);
                        repaint();
                    }
            }
        }
    }
    
    public boolean checkset(int nn,int bn,int ud,boolean akfl){
        // nn: target card (0 = empty column), bn: moving card
        // ud: 0 = one below target, 1 = one above target, 2 = either; akfl: ace and king wrap
        // card: 1-13   suit: 0-3
        boolean flg=false;
        boolean ofl=false;
        // bn 0 means there is nothing to move and gives false.
        if(bn>0) {
        	int nc=(nn-1)%13+1;
        	int ns=(nn-1)/13;
        	int bc=(bn-1)%13+1;
        	int bs=(bn-1)/13;
        	// bafl 1 admits only a king (rank 13) to an empty column, bafl 2 admits any card, and
        	// other values admit none.
        	if(nn==0) {
        		switch(bafl) {
        		case 1: if(bc==13) flg=true;break;
        		case 2: flg=true;break;
        		default: break;
        		}
        	}
        	else {
        		if(bc>0) {
        			switch(ud) {
        			case 0:
        				// With akfl, a target ace counts as 14, so a king may go on it.
        				if(akfl==true && nc==1) nc=14;
        				// Example: a target id of 7 (rank 7, suit 0) and a moving id of 19 (rank
        				// 6, suit 1) match in rank; stfl 1 then accepts them because suits 1 and 0
        				// differ in parity.
        				if(bc+1==nc) ofl=true;
        				break;
        			case 1:
        				if(akfl==true && nc==13) nc=0;
        				if(bc-1==nc) ofl=true;
        				break;
        			case 2:
        				if(akfl==true && ((bc==1 && nc==13) || (bc==13 && nc==1))) ofl=true;
        				if(ofl==false && (bc-1==nc || bc+1==nc)) ofl=true;
        				break;
        			default:
        			}
        			if(ofl==true) {
        				// stfl 0 needs the same suit, 1 suits of different parity, 2 the same
        				// parity, and 3 accepts any suit.
        				switch(stfl) {
        				case 0: if(bs==ns) flg=true;break;
        				case 1: if(bs%2!=ns%2) flg=true;break;
        				case 2: if(bs%2==ns%2) flg=true;break;
        				case 3: flg=true;break;
        				default: break;
        				}
        			}        			
        		}
        	}
        }
        return flg;
    }

	/**
	 * Called whenever cards are added to or removed from column x.
	 */
	public void sqncheck(int x) {
		// recompute where the movable runs of column x start
		int num=ba[0][x];
   		sq[x]=1; // right side position
   		mv[x]=1; // must move position
   		if(num>1) {
   			int bfnum=ba[num][x];
   			int bfcd=(bfnum-1)%13+1;
   			int bfst=(bfnum-1)/13;
   			// Walks up from the bottom card while each card above is one rank higher and passes
   			// the stfl suit rule. The first failure sets sq to the row just below it; if the walk
   			// reaches row 1, sq stays 1.
   			for(int i=num-1;i>0;i--) {
   				int nxnum=ba[i][x];
   				int nxcd=(nxnum-1)%13+1;
   				int nxst=(nxnum-1)/13;
   				if(bfcd+1==nxcd) {
   					boolean fl=false;
   					if(stfl==0) {
   						if(bfst==nxst) fl=true;
   					}
   					else if(stfl==1) {
   						if(bfst%2!=nxst%2) fl=true;
   					}
   					else if(stfl==2) {
   						if(bfst%2==nxst%2) fl=true;
   					}
   					else if(stfl==3) fl=true;
   					if(fl==true) {
    					bfcd=nxcd;
    					bfst=nxst;
    				}
   					else {
    					sq[x]=i+1;
    					break;
    				}
   				}
   				else {
   					sq[x]=i+1;
   					break;
   				}
   			}
   			bfnum=ba[num][x];
   			bfcd=(bfnum-1)%13+1;
   			bfst=(bfnum-1)/13;
   			// The same walk, but requiring the same suit, gives mv, the top of the same-suit run.
   			for(int i=num-1;i>0;i--) {
   				int nxnum=ba[i][x];
   				int nxcd=(nxnum-1)%13+1;
   				int nxst=(nxnum-1)/13;
   				if(bfcd+1==nxcd) {
   					if(bfst==nxst) {
    					bfcd=nxcd;
    					bfst=nxst;
    				}
   					else {
    					mv[x]=i+1;
    					break;
    				}
   				}
   				else {
   					mv[x]=i+1;
   					break;
   				}
   			}
   			// Walks may pass face-down rows, so both results are clamped to op; for example, with
   			// op 3 and matching cards all the way up, sq becomes 3 instead of 1.
   			if(sq[x]<op[x]) sq[x]=op[x];
   			if(mv[x]<op[x]) mv[x]=op[x];
   		}
   		else {   // if none / only 1
   			// With one card both stay 1 from above; an empty column gets 0.
   			if(num==0) {   
   				sq[x]=0;
   				mv[x]=0;
   			}
    	}
	}
	
    /**
     * Reports whether any move exists. restart uses it to reject deals and mouseReleased to set
     * the message; with hntfl set, it also stores the first move found as the click selection.
     */
    public boolean cardcheck() {
        boolean chkfl=false;
        int i,j,num,mai,nxnum,bfnum;
        scanrun:
        for(i=0;i<7;i++) {
        	mai=ba[0][i];
        	for(j=0;j<7;j++) {
        		if(i==j) continue;
        		num=ba[0][j];
        		if(num>0) {
        			// For an empty column mai is 0, so this reads the count 0 and the target is
        			// treated as empty.
        			nxnum=ba[mai][i];
        			bfnum=ba[num][j];
        			// The bottom card of j is tried alone only when it is its whole sq run;
        			// otherwise a longer run starts above it.
        			if(checkset(nxnum,bfnum,0,false)==true && mai<30 && num==sq[j]) {
        				if(hntfl==true) {
        					bfx=j;
        					bfy=num;
        					bfpl=2;
        					chofl=true;
        				}
        				chkfl=true;
        				break scanrun;
        			}
        			else {
        				// Next come the same-suit run mv, when it is also the whole sq run, and
        				// with sqfl 1 the sq run. Each also needs the target to stay under 30
        				// rows.
        				bfnum=ba[mv[j]][j];
        				if(checkset(nxnum,bfnum,0,false)==true && mai+num-mv[j]<30 && mv[j]==sq[j]) {
        					if(hntfl==true) {
        						bfx=j;
        						bfy=mv[j];
        						bfpl=2;
        						chofl=true;        						
        					}
        					chkfl=true;
        					break scanrun;
        				}
        				if(sqfl==1) {
        					bfnum=ba[sq[j]][j];
            				if(checkset(nxnum,bfnum,0,false)==true && mai+num-sq[j]<30) {
            					if(hntfl==true) {
            						bfx=j;
            						bfy=sq[j];
            						bfpl=2;
            						chofl=true;        						
            					}
            					chkfl=true;
            					break scanrun;
            				}
        				}
        			}
        		}
        	}
        }
        
        // Runs that start at row 1 are not counted here, since moving them would only leave
        // another empty column. bafl 1 also needs checkset to accept the run's top card (a king);
        // bafl 2 accepts any other run.
        if(chkfl==false && bafl>0) {    // no move found: try moves into an empty column
        	scanempty:
        	for(i=0;i<7;i++) {
        		mai=ba[0][i];
        		if(mai==0) {
        			if(bafl==1) {
        				for(j=0;j<7;j++) {
        					if(i==j) continue;
        					num=ba[0][j];
        					if(num>0) {
        						if(mv[j]>1) {
        							bfnum=ba[mv[j]][j];
        							if(checkset(0,bfnum,0,false)==true) {
        								if(hntfl==true) {
        									bfx=j;
        									bfy=mv[j];
        									bfpl=2;
        									chofl=true;        						
        								}
        								chkfl=true;
        								break scanempty;
        							}
        						}
        						if(sqfl==1 && sq[j]>1) {
        							bfnum=ba[sq[j]][j];
        							if(checkset(0,bfnum,0,false)==true) {
        								if(hntfl==true) {
        									bfx=j;
        									bfy=sq[j];
        									bfpl=2;
        									chofl=true;        						
        								}
        								chkfl=true;
        								break scanempty;
        							}
        						}
        					}
        				}
        			}
        			else if(bafl==2) {
        				for(j=0;j<7;j++) {
        					if(i==j) continue;
        					num=ba[0][j];
        					if(num>0) {
        						if(mv[j]>1) {
       								if(hntfl==true) {
       									bfx=j;
   										bfy=mv[j];
   										bfpl=2;
   										chofl=true;        						
       								}
        							chkfl=true;
        							break scanempty;
        						}
        						if(sqfl==1 && sq[j]>1) {
            						if(hntfl==true) {
            							bfx=j;
            							bfy=sq[j];
            							bfpl=2;
            							chofl=true;        						
            						}
        							chkfl=true;
        							break scanempty;
        						}                        						
        					}
        				}
        			}
        		}
        	}
        }
        // The result is forced to true when msgfl is false, cards remain in the stock, or the game
        // is won, so the no-move message appears only with an empty stock.
        if(msgfl==false || tenum>0 || dinum==52)  chkfl=true;
        return chkfl;
    }

    /**
     * Counts finished cards: in each column, each adjacent face-up pair where the lower card is
     * one rank below the upper one in the same suit adds one.
     */
    public void fnschk() {
        int cnt,mai,i,j,bfnum,bfcd,bfst,nxnum,nxcd,nxst;
        dinum=0;
        for(i=0;i<7;i++) {
        	mai=ba[0][i];
        	cnt=0;
        	if(mai>1) {
                for(j=op[i];j<mai;j++) {
                	bfnum=ba[j][i];
                	bfcd=(bfnum-1)%13+1;
                	bfst=(bfnum-1)/13;
                	nxnum=ba[j+1][i];
                	nxcd=(nxnum-1)%13+1;
                	nxst=(nxnum-1)/13;
                	if(bfcd==nxcd+1 && bfst==nxst) cnt++;
                }
        	}
    		// A column of exactly 13 cards with 12 such pairs (a full suit from king to ace)
    		// counts 13. Any other column of n cards counts at most n-1, so dinum reaches 52 only
    		// when every non-empty column is such a full suit.
    		if(cnt==12 && mai==13) cnt=13;
        	dinum=dinum+cnt;
        }
    }
    /**
     * Walks up the container chain to the enclosing Frame passed to the settings dialog, and
     * returns null when there is none.
     */
    public Frame getFrame() {
    	Container parent = getParent();
    	while (parent != null && !(parent instanceof Frame)) {
    		parent = parent.getParent();
    	}
    	return (Frame)parent;
    }
}
