/*
 * Runs a four-column patience game as an AWT applet. A shuffled 52-card stock is played one card
 * at a time onto four tableau columns or four foundations, and runs can move between columns under
 * rules set by the static setting flags. A background thread first waits for the card and back
 * sheets to load, crops them into one image per card and deals; later it is started again only to
 * animate the win text. Each move comes from mouse events: a press records the source, drags paint
 * over a cached backdrop, and a release acts as a click that selects or plays a card, or as a
 * drop, checked with daiken and checkset before di, ba, te and sq change. Each change ends with
 * cardcheck, which decides whether a move is left, and playgame, which redraws the off-screen
 * buffer that paint copies to the screen.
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
 * Cards are numbered 1 to 52 and 0 means no card; for a card n the rank is ((n-1)%13)+1 and the
 * suit index is (n-1)/13, so card 27 is rank 1 of suit 2.
 */
public class oldpatience extends Applet
     implements ActionListener,MouseListener,MouseMotionListener,Runnable {

 private static final long serialVersionUID = 1L;
 Image cdimg,bkimg,dkimg;
 /**
  * Slots 1 to 52 are filled by cardini, each cut from the sheet row of its suit and the column of
  * its rank.
  */
 Image[] cardimg = new Image[54];
 /**
  * Same cuts taken from the darkened sheet; drawn for cards that are selected or hinted.
  */
 Image[] darkimg = new Image[54];
 static Image[] backimg = new Image[13];
 Graphics gfix,gbf,gdr;
 Image imgfix,imgbf,imgdr;
 MediaTracker mt;
 Thread th = null;
 /**
  * mtnum is the load phase: 0 loading images, 1 cropping, 2 ready, above 2 while the win text is
  * animated. dinum counts cards on foundations, tenum cards in the stock, difst is the rank a
  * foundation must start with.
  */
 int mtnum,dinum,tenum,difst;
 /**
  * One column per foundation: row 0 is the suit index of its top card, row 1 that card's rank, row
  * 2 its card number, row 3 how many cards it holds.
  */
 int[][] di = new int[4][4];
 /**
  * ba[0][c] is the card count of column c and ba[1..30][c] its cards from bottom to top, so a
  * column holds at most 30.
  */
 int[][] ba = new int[31][4];
 /**
  * te[tenum-1] is the top stock card; slots from tenum upward are zeroed as cards are played.
  */
 int[] te = new int[52];
 /**
  * Per column, the position where the run ending at the top card starts, 0 for an empty column;
  * kept by sqncheck.
  */
 int[] sq = new int[4];
 static int cdw,cdh;
 int allx,ally,w,h;
 Button trybt,setbt;
 int bax,bay,dix,diy,tex,tey,disth;
 /**
  * dsh is the vertical step between stacked cards for the column being drawn or hit-tested; dspm
  * is how many cards fit at step h before a column is squeezed.
  */
 int dsh,dspm = 18;
 static int backmax,backnum;
 /**
  * prspl is the pressed area (1 foundation, 2 column, 3 stock, 0 none) with chox and choy the
  * pressed column and position; bfpl, bfx and bfy hold the selected source while chofl is set.
  */
 int prspl,chox,choy,distx,disty,dr1stx,dr1sty,drx,dry,bfpl;
 int bfx,bfy;
 boolean chofl,dspfl,drgst;
 static boolean msgfl;
 /**
  * stfl is the suit rule for building on columns and runs, bafl what an empty column accepts, sqfl
  * how many cards move between columns (0 top card, 1 whole run, 2 any tail of the run, 3 none),
  * difl the foundation suit rule.
  */
 static int stfl,bafl,sqfl,difl;
 boolean finishfl,hntfl;
 int hntcnt;
 /**
  * zx and zy place the play area inside the applet; mouse coordinates are shifted by them before
  * hit tests.
  */
 final int zx = 8;
 final int zy = 38;
 Font f1 = new Font("TimesRoman",Font.BOLD,30);
 String kans = "CONGRATULATION!";
 int kanlen = getFontMetrics(f1).stringWidth(kans);
 static boolean chngfl;
 
 // Old Patience Init
 // Layout
 public void init() {
  setLayout(null);
  // The play area is the applet minus a zx margin each side, zy at the top and 23 pixels at the
  // bottom for the footer text.
  allx = getSize().width-zx*2; ally = getSize().height-zy-23;
  setBackground(new Color(208,158,0)); setForeground(Color.black);
  // imgfix holds the whole applet picture: the frame drawn once by dspset plus the play area that
  // paint copies in.
  imgfix = createImage(getSize().width,getSize().height);
  gfix = imgfix.getGraphics();
  // Green stays the background; openwait, playgame and dragimgfix read it back to clear the play
  // area.
  setBackground(new Color(0,128,0)); setForeground(Color.black);
  // imgbf is the play-area buffer all drawing goes to; imgdr caches the still parts of the board
  // during a drag.
  imgbf = createImage(allx,ally); gbf = imgbf.getGraphics();
  imgdr = createImage(allx,ally); gdr = imgdr.getGraphics();
  // Defaults: any suit on foundations, same suit when building, only rank 13 on an empty column,
  // no column-to-column moves, and the no-move message shown.
  dspfl = true; difl = 3; stfl = 0; bafl = 1; sqfl = 3; msgfl = true;
  add(trybt = new Button("開　始"));
  trybt.setBounds(50,10,60,20);
  add(setbt = new Button("設　定"));
  setbt.setBounds(130,10,60,20);
  trybt.addActionListener(this);
  setbt.addActionListener(this);
  addMouseListener(this); addMouseMotionListener(this);
  mt = new MediaTracker(this);
  cdimg = getImage(getCodeBase(),"trump.gif");
  // Both sheets share tracker ID 0, which run waits on before measuring the card size.
  mt.addImage(cdimg,0);
  bkimg = getImage(getCodeBase(),"back.gif");
  mt.addImage(bkimg,0);
  backnum = 1; difst = 1;
  dspset(gfix);
 }
 
 // Cardディスプレイ初期設定
 public void cardini() {
  int i,j,k;
  // A new tracker replaces the first one; every crop goes under ID 1, which run waits on.
  mt = new MediaTracker(this);
  ImageFilter filter = new DarkFilter();
  ImageProducer producer = new FilteredImageSource(cdimg.getSource(),filter);
  dkimg = createImage(producer);
  mt.addImage(dkimg,1);
  for(i=0; i<4; i++) {
   for(j=0; j<13; j++) {
    // Row i is suit i and column j is rank j+1, so k is the card number; i=1, j=0 gives 14.
    k = (i*13)+j+1;
    cardimg[k] = createImage(new FilteredImageSource(cdimg.getSource(),
        new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
    darkimg[k] = createImage(new FilteredImageSource(dkimg.getSource(),
        new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
    mt.addImage(cardimg[k],1);
    mt.addImage(darkimg[k],1);
   }
  }
  for(i=0; i<backmax; i++) {
   backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(),
       new CropImageFilter(i*cdw,0,cdw,cdh)));
   mt.addImage(backimg[i],1);
  }
  // h is the spacing that would fit dspm cards under two card heights, clamped between cdh/6.4 and
  // cdh/5+1, and dspm is recomputed for it. For ally 500 and cdh 96: 298/17=17, inside 15..20, so
  // dspm becomes 298/17+1=18.
  w = 25; h = (ally-cdh*2-10)/(dspm-1);
  if(h<(int)(cdh/6.4)) h = (int)(cdh/6.4); else if(h>(cdh/5+1)) h = cdh/5+1;
  dspm = (ally-cdh*2-10)/h+1;
  // Stock plus four columns span five card widths and five gaps, two of them between stock and
  // columns, centred; foundations sit above the columns and the stock left of them.
  diy = 5; tex = (allx-(cdw*5)-(w*5))/2;
  bay = diy+cdh+5; bax = tex+cdw+w*2;
  // disth is the height below the first card slot of a column; columns longer than dspm are
  // squeezed into it.
  dix = bax; tey = bay; disth = ally-bay-cdh;
  restart();
 }
 
 // Restart Game
 public void restart() {
  int i,j;
  for(i=0; i<4; i++) {
   for(j=0; j<=30; j++) ba[j][i] = 0;
   di[0][i] = 0; di[1][i] = 0; di[2][i] = 0; di[3][i] = 0; sq[i] = 0;
  }
  prspl = 0; finishfl = true; chofl = false; mtnum = 2;
  hntfl = false; hntcnt = 0;
  // cardcheck returns true while the stock holds cards, and cardset leaves all 52 there, so the
  // first shuffle is kept.
  do { cardset(); } while(!cardcheck());
 }
 
 // Card並び替え
 public void cardset() {
  int i,es,num;
  for(i=0; i<52; i++) te[i] = i+1;
  // Each pass swaps slot i with a random slot from i to 51; the last slot needs no pass.
  for(i=0; i<51; i++) {
   num = (int)(Math.random()*(52-i));
   es = te[num+i]; te[num+i] = te[i]; te[i] = es;
  }
  dinum = 0; tenum = 52;
 }
 
 // Graphics ＆ Update
 public void paint(Graphics g) {
  // The play area is pasted into the framed image so the screen receives one whole image per
  // repaint.
  gfix.drawImage(imgbf,zx,zy,this);
  g.drawImage(imgfix,0,0,this);
 }
 /**
  * Skips the default clear so the buffered image is drawn straight over the old one.
  */
 public void update(Graphics g) { paint(g); }

 public void start() {
  // Only starts the loading thread, and only if none is running.
  if(th==null && mtnum<2) { th = new Thread(this); th.start(); }
  repaint();
 }
 
 /**
  * Only drops the reference, the thread isn't interrupted; while loading the reference is kept so
  * start can't launch a second loader.
  */
 public void stop() { if(th!=null && mtnum>=2) th = null; }
 
 public void destroy() {
  gfix.dispose(); gbf.dispose(); gdr.dispose();
  removeMouseListener(this); removeMouseMotionListener(this);
 }
 
 // Thread
 public void run() {
  int i;
  if(mtnum!=2) {
   dspfl = true;
   // checkID with true starts loading; openwait runs every 500 ms so its text blinks.
   while(!mt.checkID(0,true)) {
    openwait(gbf);
    try { Thread.sleep(500); } catch(InterruptedException e) {}
   }
   // The card sheet is 13 cards wide and 4 high; the +1 lets a sheet one pixel short still divide,
   // e.g. width 948 gives 949/13=73.
   cdw = (cdimg.getWidth(this)+1)/13; cdh = (cdimg.getHeight(this)+1)/4;
   // Back designs sit in a row of card-wide cells, capped at the 13 slots of backimg.
   backmax = (bkimg.getWidth(this)+1)/cdw; if(backmax>13) backmax = 13;
   openwait(gbf); mtnum = 1; cardini();
   while(!mt.checkID(1,true)) {
    openwait(gbf);
    try { Thread.sleep(500); } catch(InterruptedException e) {}
   }
   // th is cleared once mtnum is 2; only the finish in playgame creates a new thread after
   // that.
   mtnum = 2; stop(); playgame(gbf); return;
  }
  if(mtnum==2) {
   // Each step shows one more letter: mtnum runs 3 to 17, so kansei shows 1 to 15 letters 150 ms
   // apart. mtnum then stays above 2 until restart, so playgame draws the whole text instead of
   // starting another thread.
   for(i=0; i<15; i++) {
    mtnum++; kansei(gbf);
    try { Thread.sleep(150); } catch(InterruptedException e) {}
   }
   stop(); return;
  }
 }
 
 // Wait Message のドローイング
 public void openwait(Graphics g) {
  g.setColor(getBackground());
  g.fillRect(0,0,allx,ally);
  g.setFont(new Font("TimesRoman",Font.BOLD,26));
  g.setColor(new Color(255,255,0));
  // dspfl flips each call, so the text is drawn on every second call and only cleared on the
  // others; mtnum 0 shows the loading text, any other value the setting text.
  if(!dspfl) dspfl = true;
  else {
   dspfl = false;
   if(mtnum==0) {
    g.drawString("Loading .....",(allx-130)/2,(ally-120)/2);
   }
   else {
    g.drawString("Setting .....",(allx-130)/2,(ally-120)/2);
   }
  }
  repaint();
 }
 // 完成時ドローイング
 public void kansei(Graphics g) {
  // Draws over the board without clearing, in the font and colour playgame set on gbf before
  // starting the thread; mtnum-2 is the number of letters shown.
  g.drawString(kans.substring(0,mtnum-2),(allx-kanlen)/2,ally/2);
  repaint();
 }
 // 枠ドローイング
 public void dspset(Graphics g) {
  g.setColor(new Color(208,158,0));
  g.fillRect(0,0,getSize().width,getSize().height);
  g.setColor(Color.black);
  g.drawRect(5,5,getSize().width-11,getSize().height-26);
  g.drawLine(5,35,allx+10,35);
  g.setFont(new Font("TimesRoman",Font.BOLD,26));
  g.drawString("O L D   P A T I E N C E",allx-485,30);
  g.setFont(new Font("TimesRoman",Font.PLAIN,12));
  g.drawString("Old Patience  Ver1.1",15,ally+16+zy);
  g.drawString("Copyright (c) 2001- Taro  All rights reserved",
      allx-235,ally+16+zy);
  g.setColor(new Color(0,96,0)); // 濃い緑
  // Dark lines top and left, light lines bottom and right, frame the play area as a sunken panel.
  g.drawLine(zx-2,zy-2,allx+zx+1,zy-2);
  g.drawLine(zx-2,zy-1,allx+zx,zy-1);
  g.drawLine(zx-2,zy,zx-2,ally+zy+1);
  g.drawLine(zx-1,zy,zx-1,ally+zy);
  g.setColor(new Color(0,158,0)); // 薄い緑
  g.drawLine(allx+zx+1,zy-1,allx+zx+1,ally+zy+1);
  g.drawLine(allx+zx,zy,allx+zx,ally+zy+1);
  g.drawLine(zx,ally+zy,allx+zx-1,ally+zy);
  g.drawLine(zx-1,ally+zy+1,allx+zx-1,ally+zy+1);
 }
 // Card のドローイング
 public void playgame(Graphics g) {
  int i,j,prx,pry,num;
  g.setColor(getBackground());
  g.fillRect(0,0,allx,ally);
  g.setColor(Color.black);
  g.setFont(new Font("TimesRoman",Font.BOLD,14));
  // Shows how many cards are not yet on foundations.
  g.drawString("残り枚数　：　"+(52-dinum),tex-20,diy+20);
  g.setColor(new Color(0,158,0));
  for(i=0; i<4; i++) {
   prx = dix+(i*(cdw+w));
   // An empty foundation is outlined; otherwise only its top card, kept in di[2], is drawn.
   num = di[3][i];
   if(num==0) g.drawRect(prx,diy,cdw,cdh);
   else g.drawImage(cardimg[di[2][i]],prx,diy,this);
  }
  // A stock card selected by click (bfpl 3) is drawn dark.
  if(tenum==0) {
   g.drawRect(tex,tey,cdw,cdh);

  } else if(chofl&&bfpl==3) g.drawImage(darkimg[te[tenum-1]],tex,tey,this);
  else g.drawImage(cardimg[te[tenum-1]],tex,tey,this);
  for(i=0; i<4; i++) {
   num = ba[0][i];
   if(num>0) {
    prx = bax+(i*(cdw+w));
    // A column over dspm cards is squeezed into disth: 21 cards with disth 300 give a step of
    // 300/20+1=16.
    dsh = h; if(num>dspm) dsh = disth/(num-1)+1;
    // In the selected column every card from bfy to the top is darkened, showing the block that
    // would move.
    if(chofl&&bfpl==2&&bfx==i) {
     for(j=1; j<=num; j++) {
      pry = bay+(j*dsh)-dsh;
      if(j>=bfy) g.drawImage(darkimg[ba[j][i]],prx,pry,this);
      else g.drawImage(cardimg[ba[j][i]],prx,pry,this);
     }
    } else {
     for(j=1; j<=num; j++) {
      pry = bay+(j*dsh)-dsh;
      g.drawImage(cardimg[ba[j][i]],prx,pry,this);
     }
    }
   } else g.drawRect(bax+(i*(cdw+w)),bay,cdw,cdh);
  }
  
  // finishfl false means cardcheck found no move; the text says no more cards can be placed.
  if(!finishfl) {
   g.setColor(Color.red);
   g.drawString("これ以上、",tex-20,diy+50);
   g.drawString("置けません。",tex-20,diy+70);
  }
  if(dinum==52) {
   g.setColor(Color.black);
   g.setFont(f1);
   // At mtnum 2 the win text is animated by run on a new thread; after that the whole text is
   // drawn at once.
   if(mtnum==2) { th = new Thread(this); th.start(); }
   else g.drawString(kans,(allx-kanlen)/2,ally/2);
   finishfl = true;
  }
  repaint();
 }
 // Card のドローイング（ドラッグ時の固定部分）
 public void dragimgfix(Graphics g) {
  // Foundations, the counter and the message don't change during a drag, so they are drawn once
  // into imgdr before dragimgba or dragimgte adds stock and columns.
  int i,prx,num;
  g.setColor(getBackground());
  g.fillRect(0,0,allx,ally);
  g.setColor(Color.black);
  g.setFont(new Font("TimesRoman",Font.BOLD,14));
  g.drawString("残り枚数　：　"+(52-dinum),tex-20,diy+20);
  g.setColor(new Color(0,158,0));
  for(i=0; i<4; i++) {
   prx = dix+(i*(cdw+w));
   num = di[3][i];
   if(num==0) g.drawRect(prx,diy,cdw,cdh);
   else g.drawImage(cardimg[di[2][i]],prx,diy,this);
  }
  if(!finishfl) {
   g.setColor(Color.red);
   g.drawString("これ以上、",tex-20,diy+50);
   g.drawString("置けません。",tex-20,diy+70);
  }
 }
 // Card のドローイング( Baのドラッグ時 )
 public void dragimgba(Graphics g) {
  int i,j,prx,pry,num;
  g.setColor(new Color(0,158,0));
  if(tenum==0) g.drawRect(tex,tey,cdw,cdh);
  else g.drawImage(cardimg[te[tenum-1]],tex,tey,this);
  for(i=0; i<4; i++) {
   num =ba[0][i]; 
   if(num>0) {
    prx = bax+(i*(cdw+w));
    dsh = h; if(num>dspm) dsh = disth/(num-1)+1;
    // Other columns are drawn whole; the source column only below choy, or as an empty outline
    // when all of it is dragged.
    if(chox!=i) {
     for(j=1; j<=num; j++) {
      pry = bay+(j*dsh)-dsh;
      g.drawImage(cardimg[ba[j][i]],prx,pry,this);
     }
    } else if(choy!=1) {
     for(j=1; j<choy; j++) {
      pry = bay+(j*dsh)-dsh;
      g.drawImage(cardimg[ba[j][i]],prx,pry,this);
     }
    } else g.drawRect(bax+(i*(cdw+w)),bay,cdw,cdh); 
   } else { g.drawRect(bax+(i*(cdw+w)),bay,cdw,cdh); }
  }
 }
 // Card のドローイング( Teのドラッグ時 )
 public void dragimgte(Graphics g) {
  int i,j,prx,pry,num;
  g.setColor(new Color(0,158,0));
  // The dragged card is the stock top, so the card under it shows, or an outline when it was the
  // last one.
  if(tenum==1) g.drawRect(tex,tey,cdw,cdh);
  else g.drawImage(cardimg[te[tenum-2]],tex,tey,this);
  for(i=0; i<4; i++) {
   num =ba[0][i]; 
   if(num>0) {
    prx = bax+(i*(cdw+w));
    dsh = h; if(num>dspm) dsh = disth/(num-1)+1;
    for(j=1; j<=num; j++) {
     pry = bay+(j*dsh)-dsh;
     g.drawImage(cardimg[ba[j][i]],prx,pry,this);
    }
   } else {
    g.drawRect(bax+(i*(cdw+w)),bay,cdw,cdh);
   }
  }
 }

 // ドラッグ中のCard(Ba)のドローイング
 public void dragameba(Graphics g) {
  int i,mai;
  // Each drag event restores the cached backdrop over imgbf and draws the cards from choy to the
  // top at the pointer, keeping the grab offset.
  g.drawImage(imgdr,0,0,this);
  mai = ba[0][chox];
  dsh = h; if(mai>dspm) dsh = disth/(mai-1)+1;
  for(i=choy; i<=mai; i++)
   g.drawImage(cardimg[ba[i][chox]],drx,dry+((i-choy)*dsh),this);
 }
 // ドラッグ中のCard(Te)のドローイング
 public void dragamete(Graphics g) {
  g.drawImage(imgdr,0,0,this);
  g.drawImage(cardimg[te[tenum-1]],drx,dry,this);
 }
 
 // ボタン
 public void actionPerformed(ActionEvent e) {
  if(e.getSource()==trybt) {
   restart();
   playgame(gbf);
  }
  else if(e.getSource()==setbt) {
   // chngfl is cleared before the dialog opens and read after setVisible returns; a new game is
   // dealt only when it is then true.
   chngfl = false;
   OldptSet setei = new OldptSet(getFrame(),"設　　定　　変　　更",true);
   setei.setVisible(true);
   if(chngfl) {
    chngfl = false;
    restart();
    playgame(gbf);
   }
  }
 }
 
 // ドラッグ開始
 public void mousePressed(MouseEvent e) {
  int num,i,j;
  int x = e.getX()-zx;
  int y = e.getY()-zy;
  // hntfl is cleared so the cardcheck run by the release doesn't mark a hint.
  drgst = true; hntfl = false;
  int sitenx = 0,siteny = 0;
  prspl = 0;
  chox = 0; choy = 0;
  dr1stx = x; dr1sty = y;
  // A foundation press only records which one; it never drags, since mouseDragged needs prspl
  // above 1.
  if(x>=dix&&x<(dix+(cdw*4)+(w*3))&&y>=diy&&y<(diy+cdh)) {
   for(i=0; i<4; i++) {
    sitenx = dix+((cdw+w)*i);
    if(x>=sitenx&&x<=(sitenx+cdw)) { prspl = 1; chox = i; return; }
   }
  }
  else if(x>=bax&&x<=(bax+(cdw*4)+(w*3))&&y>=bay) {
   for(i=0; i<4; i++) {
    sitenx = bax+(i*(cdw+w));
    if(x>=sitenx&&x<=(sitenx+cdw)) {
     num = ba[0][i];
     if(num>0) {
      dsh = h; if(num>dspm) dsh = disth/(num-1)+1;
      // Each card is hit in its visible strip of height dsh, the top card over its whole height,
      // so j is the card under the pointer.
      for(j=1; j<=num; j++) {
       siteny = bay+(j*dsh)-dsh;
       int taka = dsh; if(j==num) taka = cdh;
       if(y>=siteny&&y<=(siteny+taka)) {
        prspl = 2; chox = i; choy = j;
        distx = (x-sitenx);
        disty = (y-siteny);
        return;
       }
      }
     } else if(y>=bay&&y<(bay+cdh)) { prspl = 2; chox = i; return; }
    }
   }
  } else if(x>=tex&&x<=tex+cdw&&y>=tey&&y<=tey+cdh) {
   prspl = 3; distx = x-tex; disty = y-tey;
  }
 }
 // ドラッグ終了後の処理
 public void mouseReleased(MouseEvent e) {
  int i,j,k,sitenx,siteny,num,mai;
  int x = e.getX()-zx;
  int y = e.getY()-zy;
  int rlspl = 0,canx = 0,cany = 0;
  // Finds the release target the same way mousePressed finds the source, giving rlspl with canx
  // and cany.
  if(x>=dix&&x<(dix+(cdw*4)+(w*3))&&y>=diy&&y<(diy+cdh)) {
   for(i=0; i<4; i++) {
    sitenx = dix+((cdw+w)*i);
    if(x>=sitenx&&x<=(sitenx+cdw)) { rlspl = 1; canx = i; break; }
   }
  }
  else if(x>=bax&&x<=(bax+(cdw*4)+(w*3))&&y>=bay) {
   find:
   for(i=0; i<4; i++) {
    sitenx = bax+(i*(cdw+w));
    if(x>=sitenx&&x<=(sitenx+cdw)) {
     num = ba[0][i];
     if(num>0) {
      dsh = h; if(num>dspm) dsh = disth/(num-1)+1;
      for(j=1; j<=num; j++) {
       siteny = bay+(j*dsh)-dsh;
       int taka = dsh; if(j==num) taka = cdh;
       if(y>=siteny&&y<=(siteny+taka)) {
        rlspl = 2; canx = i; cany = j; break find;
       }
      }
     } else if(y>=bay&&y<(bay+cdh)) { rlspl = 2; canx = i; break; }
    }
   }
  } else if(x>=tex&&x<=tex+cdw&&y>=tey&&y<=tey+cdh) {
   rlspl = 3;
  }
  // Distance from the press point, used to tell a click from a drag.
  sitenx = Math.abs(x-dr1stx); siteny = Math.abs(y-dr1sty);
  // ほとんど動かさずに離した場合はクリックとして扱う
  if(sitenx<7&&siteny<7&&prspl==rlspl&&prspl>0
          &&chox==canx&&choy==cany) {
  // With no selection, a click on a column top or the stock top first tries to play it to a
  // foundation and otherwise selects it.
  if(!chofl) {
   switch(rlspl) {
    case 2:
     mai = ba[0][canx];
     if(mai>0) {
      if(mai==cany) {
       num = ba[mai][canx];
       // The top card is selected under the same sqfl rules as for a drag (never under sqfl 3), and
       // only when it can't go to a foundation. If it can, daiken has already played it.
       if(!daiken(num,2,canx,true,0)&&(sqfl==0||(sqfl==1&&sq[canx]==cany)||(sqfl==2&&sq[canx]<=cany))) {
        bfx = canx; bfy = cany; bfpl = 2; chofl = true;
       }
      } else {
       // A card under the top is selectable only as the run start (sqfl 1) or anywhere inside the
       // run (sqfl 2); sqfl 0 and 3 select nothing here.
       switch(sqfl) {
        case 1:
         if(sq[canx]==cany) {
          bfx = canx; bfy = cany; bfpl = 2; chofl = true;
         }
         break;
        case 2:
         if(sq[canx]<=cany) {
          bfx = canx; bfy = cany; bfpl = 2; chofl = true;
         }
        default:
       }
      }
     }
     break;
    case 3:
     if(tenum>0) if(!daiken(te[tenum-1],3,0,true,0)) {
      bfpl = 3; chofl = true;
     }
    default:
   }
  } else {
   // A second click always ends the selection, then acts on the clicked place.
   chofl = false;
   switch(rlspl) {
    case 1: // daiken
     switch(bfpl) {
      case 2:
       mai = ba[0][bfx];
       if(mai>0&&mai==bfy) {
        num = ba[mai][bfx];
        // canx+1 names the clicked foundation; daiken plays there only if that foundation accepts
        // the card.
        daiken(num,2,bfx,true,canx+1);
       }
       break;
      case 3:
       daiken(te[tenum-1],3,0,true,canx+1);
      default:
     }
     break;
    case 2:
     mai = ba[0][canx];
     // Only the top card of the destination counts, or an empty column, where mai and cany are
     // both 0.
     if(mai==cany) {
      num = ba[mai][canx];
      switch(bfpl) {
       case 2:
        if(sqfl<3) {
         // k is the source count and i the first moving card; selecting position 3 of 5 moves sa=3
         // cards.
         k = ba[0][bfx]; i = ba[bfy][bfx];
         int sa = k-bfy+1;
         // checkset tests the moving card i against the destination top num, which is 0 for an
         // empty column; the result must fit in 30 slots.
         if(checkset(num,i,0,false)&&(mai+sa)<=30) {
          for(j=0; j<sa; j++) {
           ba[mai+j+1][canx] = ba[bfy+j][bfx]; ba[bfy+j][bfx] = 0; }
           ba[0][canx] +=sa; ba[0][bfx] -=sa;
          // A block placed on an empty column starts its run at 1; the source run is recomputed.
          if(mai==0) sq[canx] = 1;
          sqncheck(bfx);
         }
        }
        break;
       case 3:
        i = te[tenum-1];
        // A stock card goes onto any column with room; rank and suit aren't checked.
        if(mai<30) {
         tenum--;
         ba[mai+1][canx] = i;
         ba[0][canx]++;
         te[tenum] = 0;
         sqncheck(canx);
        }
        break;
       default:
      }
     }
     break;
    default:
    // A click anywhere else only clears the selection and redraws.
    finishfl = cardcheck(); playgame(gbf); return;
   }
  }
  } else {
  // A drop makes the same moves as the click branch, with the pressed card chox, choy as the
  // source.
  switch(rlspl) {
   case 1: // daiken
    switch(prspl) {
     case 2:
      mai = ba[0][chox];
      if(mai>0&&mai==choy) {
       num = ba[mai][chox];
       daiken(num,2,chox,true,canx+1);
      }
      break;
     case 3:
      if(tenum>0) daiken(te[tenum-1],3,0,true,canx+1);
     default:
    }
    break;
   case 2: // ShiftAreaNumber
    mai = ba[0][canx];
    if(mai==cany) {
     num = ba[mai][canx];
     switch(prspl) {
      case 2: // Ba => Ba
       if(sqfl<3) {
        k = ba[0][chox]; i = ba[choy][chox];
        boolean fl = false;
        // The dragged card must be the top (sqfl 0), the start of its run (1) or inside the run
        // (2).
        switch(sqfl) {
         case 0: if(k==choy) fl = true; break;
         case 1: if(sq[chox]==choy) fl = true; break;
         case 2: if(sq[chox]<=choy) fl = true; break;
         default:
        }
        if(k>0&&fl) {
         int sa = k-choy+1;
         if(checkset(num,i,0,false)&&(mai+sa)<=30) {
          for(j=0; j<sa; j++) {
           ba[mai+j+1][canx] = ba[choy+j][chox];
           ba[choy+j][chox] = 0;
          }
          ba[0][canx] +=sa; ba[0][chox] -=sa;
          if(mai==0) sq[canx] = 1;
          sqncheck(chox);
         }
        }
       }
       break;
      case 3: // Te => Ba
       if(tenum>0) {
        i = te[tenum-1];
        if(mai<30) {
         tenum--;
         ba[mai+1][canx] = i;
         ba[0][canx]++;
         te[tenum] = 0;
         sqncheck(canx);
        }
       }
       break;
      default:
     }
    }
   default:
  }
  }
  finishfl = cardcheck(); playgame(gbf);
 }
 
 // Hint
 public void mouseClicked(MouseEvent e) {
  int x = e.getX();
  int y = e.getY();
  int p = e.getButton();
  // Raw coordinates: button 3 in the strip right of the play area within 10 pixels of the top. Two
  // such clicks with no mouse motion between them show a hint.
  if(x>(allx+zx+2)&&y<10&&p==3) {
   hntcnt++;
   if(hntcnt==2) {
    chofl = false;
    bfx = 0;
    bfy = 0;
    bfpl = 0;
    hntcnt = 0;
    hntfl = true;
    // With hntfl set, cardcheck makes the move it finds the selection, and playgame darkens it.
    finishfl = cardcheck();
    playgame(gbf);
   }
  }
 }
 public void mouseMoved(MouseEvent e) { hntcnt = 0; hntfl = false; }
 
 public void mouseEntered(MouseEvent e) {}
 public void mouseExited(MouseEvent e) {}

 // ドラッグ処理
 public void mouseDragged(MouseEvent e) {
  int x = e.getX()-zx;
  int y = e.getY()-zy;
  // Only column and stock presses drag, and not while a click selection is active.
  if(prspl>1&&!chofl) {
   drx = x-distx;
   dry = y-disty;
   // The backdrop is built once per press, on its first drag event.
   if(drgst) {
    drgst = false;
    dragimgfix(gdr);
    switch(prspl) {
     case 2: if(ba[0][chox]>0) dragimgba(gdr); break;
     case 3: if(tenum>0) dragimgte(gdr); break;
     default:
    }
   }
   switch(prspl) {
    case 2: if(ba[0][chox]>0) dragameba(gbf); break;
    case 3: if(tenum>0) dragamete(gbf); break;
    default:
   }
   repaint();
  }
 }
 
 // Set Chk
 public boolean checkset(int nn,int bn,int ud,boolean akfl) {

 // Tests whether card bn may go on nn, where nn 0 is an empty column. ud 0 wants bn one rank below
 // nn, 1 one above, 2 either; akfl lets ranks 1 and 13 wrap. With ud 0 a rank 6 on a rank 7
 // passes, then stfl decides on suits.
 boolean flg = false,ofl = false;
 if(bn>0) {
  int nc = ((nn-1)%13)+1, ns = (nn-1)/13;
  int bc = ((bn-1)%13)+1, bs = (bn-1)/13;
  if(nn==0) { // K
   switch(bafl) {
    case 1: if(bc==13) flg = true; break;
    case 2: flg = true; break;
    // bafl 3 takes the rank just below the foundation start, or 13 when foundations start at 1;
    // difst 5 wants rank 4.
    case 3: if(difst==1) { if(bc==13) flg = true; }
     else {
      if(bc==difst-1) flg = true;
     }
    default:
   }
  } else if(bc>0) {
   switch(ud) {
    case 0: // Right side (AC10JQK)
     if(akfl) if(nc==1) nc = 14;
     if((bc+1)==nc) ofl = true;
     break;
    case 1: // Left side (KQJ10CA)
     if(akfl) if(nc==13) nc = 0;
     if((bc-1)==nc) ofl = true;
     break;
    case 2: // Both side
     if(akfl) if((bc==1)&&(nc==13)||(bc==13)&&(nc==1)) ofl = true;
     if(!ofl) {
      if(((bc-1)==nc)||((bc+1)==nc)) ofl = true;
     }
    default:
   }
   if(ofl) {
    // Suit rule on suit indexes: 0 equal, 1 different parity, 2 same parity, 3 any.
    switch(stfl) {
     case 0: if(bs==ns) flg = true; break;
     case 1: if((bs%2)!=(ns%2)) flg = true; break;
     case 2: if((bs%2)==(ns%2)) flg = true; break;
     case 3: flg = true; break;
     default:
    }
   }
  }
 }

 return flg;
 }
 // 台札チェック
 public boolean daiken(int num,int pl,int xx,boolean ff,int dp) {

 // dp 0 or less tries foundations 0 to 3 and takes the first that fits; dp above 0 names
 // foundation dp-1 only. An empty foundation takes rank difst; one under 13 cards takes the next
 // rank up, with difl as the suit rule.
 boolean sfl = false;
 if(num>0) {
  int i,stn = 0;
  int ncd = ((num-1)%13)+1, nst = (num-1)/13;
  if(dp<=0) {
   for(i=0; i<4; i++) {
    int bst = di[0][i], bcd =di[1][i];
    stn = i;
    if(bcd==0) {
     if(ncd==difst) { sfl = true; break; }
    } else if(di[3][i]<13) {
     if((bcd+1)==ncd) {
   switch(difl) {
    case 0: if(bst==nst) sfl = true; break;
    case 1: if((bst%2)!=(nst%2)) sfl = true; break;
    case 2: if((bst%2)==(nst%2)) sfl = true; break;
    case 3: sfl = true; break;
    default:
   }
     }
     if(sfl) break;
    }
   }
  } else {
   dp--; stn = dp;
   int bst = di[0][dp], bcd = di[1][dp];
   if(bcd==0) {
    if(ncd==difst) sfl = true;
   } else if(di[3][dp]<13) {
    if((bcd+1)==ncd) {
   switch(difl) {
    case 0: if(bst==nst) sfl = true; break;
    case 1: if((bst%2)!=(nst%2)) sfl = true; break;
    case 2: if((bst%2)==(nst%2)) sfl = true; break;
    case 3: sfl = true; break;
    default:
   }
    }
   }
  }
  // Only with ff set is the card played: the foundation record is updated and the card removed
  // from the top of column xx (pl 2) or the stock (pl 3), so num must be that card.
  if(sfl&&ff) {
   di[0][stn] = nst; di[1][stn] = ncd; di[2][stn] = num; di[3][stn]++;
   dinum++;
   switch(pl) {
    case 2:
     int mai = ba[0][xx];
     ba[mai][xx] = 0;
     ba[0][xx]--;
     sqncheck(xx);
     break;
    case 3:
     te[tenum-1] = 0;
     tenum--;
    default:
   }
  }
 }
 return sfl;
 }
 // シークェンスチェック（引数 => Ba番号）
 public void sqncheck(int x) {
  // Walks down from the top while each lower card is one rank higher and meets stfl; a 13 counts
  // as 0, so a 1 may lie under it. Ranks 9,7,6,5 from bottom with matching suits stop at the 9,
  // giving sq 2; a column wholly in sequence keeps 1.
  int num = ba[0][x];
  sq[x] = 1; if(num>1) {
   int bfnum = ba[num][x];
   int bfcd = ((bfnum-1)%13)+1, bfst = (bfnum-1)/13;
   for(int i=num-1; i>0; i--) {
    int nxnum = ba[i][x];
    int nxcd = ((nxnum-1)%13)+1, nxst = (nxnum-1)/13;
    if(bfcd==13) bfcd = 0;
    if((bfcd+1)!=nxcd) { sq[x] = i+1; return; }
    boolean fl = false;
    switch(stfl) {
     case 0: if(bfst==nxst) fl = true; break;
     case 1: if((bfst%2)!=(nxst%2)) fl = true; break;
     case 2: if((bfst%2)==(nxst%2)) fl = true; break;
     case 3: fl = true; break;
     default:
    }
    if(!fl) { sq[x] = i+1; return; }
    bfcd = nxcd; bfst = nxst;
   }
  } else if(num==0) sq[x] = 0;
 }
 // Put Check
 public boolean cardcheck() {
  int i,j,k,num,bfnum,nxnum,mai;
  // Looks for a move in order: a column top to a foundation, then column-to-column moves; with
  // hntfl set the first move found becomes the selection.
  boolean chkfl = false;
  check: {
  for(i=0; i<4; i++) {
   mai = ba[0][i];
   // For an empty column mai is 0 and nxnum reads the count, 0, so checkset treats it as empty.
   nxnum = ba[mai][i];
   if(mai>0) {
    if(daiken(nxnum,2,i,false,0)) {
     chkfl = true; if(hntfl) {
      bfx = i; bfy = mai; bfpl = 2; chofl = true; }
     break check;
    }
   }
  }
  if(!chkfl) {
   if(sqfl<3) {
    scan:
    for(i=0; i<4; i++) {
     mai = ba[0][i];
     nxnum = ba[mai][i];
     for(j=0; j<4; j++) {
      if(i!=j) {
       num = ba[0][j];
       bfnum = ba[num][j];
       if(num>0) {
        // Moving column j's top onto column i counts only if that card is a run by itself or the
        // move frees the card beneath it for a foundation.
        if(checkset(nxnum,bfnum,0,false)&&mai<30) {
         if(sq[j]==num) { 
          if(hntfl) {
           bfx = j; bfy = num; bfpl = 2; chofl = true;
          }
          chkfl = true; break scan;
         } else if(num>1) {
          bfnum = ba[num-1][j];
          if(daiken(bfnum,2,j,false,0)) {
           chkfl = true; if(hntfl) {
           bfx = j; bfy = num; bfpl = 2; chofl = true; }
           break scan;
          }
         }
        } else if(sqfl>0) {
         bfnum = ba[(sq[j])][j];
         // mai+num-sq[j] below 30 means the new count, one more than that, fits in 30 slots.
         if(checkset(nxnum,bfnum,0,false)&&(mai+num-(sq[j]))<30) {
          if(hntfl) {
           bfx = j; bfy = sq[j]; bfpl = 2; chofl = true;
          }
          chkfl = true; break scan;
         } else if(sqfl==2) {
          if(num>(sq[j])) {
           for(k=num; k>(sq[j]); k--) {
            bfnum = ba[k][j];
            if(checkset(nxnum,bfnum,0,false)&&(mai+num-k)<30&&k>1) {
             bfnum = ba[k-1][j];
             if(daiken(bfnum,2,j,false,0)) {
              chkfl = true; if(hntfl) {
              bfx = j; bfy = k; bfpl = 2; chofl = true; }
              break scan;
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
  // The no-move message shows only with an empty stock, the game not won and msgfl on; otherwise
  // true is returned whatever was found.
  if(!msgfl||tenum>0||dinum==52) chkfl = true;
  return chkfl;
 }
 // Frame 取得
 public Frame getFrame() {
  // Walks up the container chain to the enclosing Frame, returning null if there is none.
  Container parent = getParent();
  while(!(parent instanceof Frame)&&(parent != null))
   parent = parent.getParent();
  return (Frame)parent;
 }
}
