/*
 * Runs an Agnes Sorel patience game as an applet. It loads a card sheet and a back sheet, cuts
 * them into per-card images, deals a shuffled deck and lets the player move cards by clicking or
 * dragging. A background thread handles the loading and, later, the letter-by-letter win message,
 * and mtnum records which stage it is in. Game state lives in te (stock), di (foundations), ba
 * (tableau) and sq (movable run starts). Every mouse action edits these arrays, asks cardcheck
 * whether any move remains, then calls playgame to redraw the off-screen play area. checkset and
 * daiken hold the placement rules, steered by the static flags stfl, bafl and sqfl.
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
 * Acts as its own listener for both buttons and the mouse, and as the loader thread's Runnable, so
 * every handler works on the same game fields below.
 */
public class agnsorel extends Applet implements ActionListener, MouseListener, MouseMotionListener, Runnable {
    /************************
      ※メイン
    ************************/


	private static final long serialVersionUID = 1L;
	/**
	 * Indexed by card number 1 to 52 (suit index times 13 plus rank); cardini fills only those
	 * indices, so 0 and 53 stay empty.
	 */
	Image cardimg[] = new Image[54];
    /**
     * Darkened twins of cardimg with the same indexing, drawn for the currently selected cards.
     */
    Image darkimg[] = new Image[54];
    /**
     * One image per back design cut from back.gif; backmax, capped at 13 to fit this array, says
     * how many are filled, and backnum picks the one drawn on the stock.
     */
    static Image backimg[] = new Image[13];
    Image cdimg, bkimg, dkimg;
    /**
     * gfix draws on imgfix, the whole applet surface; gbf on imgbf, the play area; gdr on imgdr, a
     * snapshot of the play area without the cards being dragged.
     */
    Graphics gfix, gbf, gdr;
    Image imgfix, imgbf, imgdr;
    MediaTracker mt;
    Thread th = null;
    
    
    /**
     * Stage counter: 0 while the sheets load, 1 while card images are cut, 2 during play, and 3 to
     * 17 while the win message is spelled out; start and playgame decide from it whether to launch
     * the thread.
     */
    int mtnum;
    /**
     * Stock: te[0..tenum-1] hold the face-down cards, and te[tenum-1] is dealt first.
     */
    int te[] = new int[25];
    /**
     * Foundations by column 0 to 3: row 0 holds the suit index, row 1 the rank (0 when empty), row
     * 2 the card number as used by cardimg.
     */
    int di[][] = new int[3][4];
    /**
     * Tableau: ba[0][c] is the card count of column c and ba[1..count][c] are its cards from the
     * top down; rows stop at 30, a limit the move checks respect.
     */
    int ba[][] = new int[31][7];
    /**
     * For each column, the row where the run ending at its last card begins (0 for an empty
     * column), kept current by sqncheck.
     */
    int sq[] = new int[7];
    /**
     * Card size comes from the card sheet, which is laid out as 13 columns by 4 rows.
     */
    static int cdw, cdh, backmax, backnum;
    /**
     * Cleared before the settings dialog opens and read after it returns; true triggers a new
     * deal.
     */
    static boolean chngfl = false;
    static int stfl, bafl, sqfl;
    static boolean msgfl;
    /**
     * w is the gap between card columns; h is the normal vertical step between overlapped tableau
     * cards.
     */
    int w, h;
    /**
     * tenum is the stock size, dinum the number of cards on foundations (52 means won), difst the
     * rank of the first dealt foundation card, which every foundation starts from.
     */
    int tenum, dinum, difst;
    Button trybt, setbt;
    /**
     * Top-left corners, in play-area coordinates, of the stock, the first tableau column and the
     * first foundation.
     */
    int tex, tey, bax, bay, dix, diy;
    /**
     * disth is the height a long column may spread over; dsh is the step used for the column
     * currently being drawn or hit-tested.
     */
    int disth, dsh; 
    int dspm = 16; // dspmが表示札枚数の限界値
    /**
     * What the press landed on: 0 nothing, 1 stock, 2 tableau card, 3 foundation, 4 empty column.
     */
    int prspl;
    /**
     * chox/choy are the pressed column (or foundation index) and row; bfx/bfy/bfpl describe the
     * selected card, where bfpl 2 means a tableau selection.
     */
    int chox, choy, bfx, bfy, bfpl;
    /**
     * True from the press until the first drag event, so the background snapshot is drawn once per
     * drag.
     */
    boolean drgst;
    int drx, dry;
    /**
     * distx/disty keep the pointer's offset inside the grabbed card; dr1stx/dr1sty keep the press
     * point, used to tell a click from a drag.
     */
    int distx, disty, dr1stx, dr1sty;
    /**
     * dspfl toggles the loading text on and off; finishfl false shows the no-more-moves message;
     * chofl means a selection is active; hntfl asks cardcheck to select the move it finds.
     */
    boolean dspfl, finishfl, chofl, hntfl;
    int hntcnt;
    /**
     * Offset of the play area inside the applet; mouse coordinates are shifted by it before
     * hit-testing, and paint draws imgbf there.
     */
    final int zx = 8, zy = 38;
    /**
     * Play-area size, set in init from the applet size minus the frame and header.
     */
    int allx, ally;

    Font f1 = new Font("TimesRoman",Font.BOLD,30);
    String kans = "CONGRATULATION!";
    /**
     * Measured once so the win message can be centred at (allx-kanlen)/2.
     */
    int kanlen = getFontMetrics(f1).stringWidth(kans);


////////////////////////////////////////////////

    /*===========================
    INIT
    ===========================*/
    public void init(){

        setLayout(null);
        // The play area leaves 8 pixels on each side, 38 above for the title bar and 23 below for
        // the footer.
        allx = getSize().width -16;
        ally = getSize().height -61;
        setBackground(new Color(208,158,0));
        setForeground(Color.black);

        // Full-size back buffer holding the frame and titles; paint copies it to the screen.
        imgfix = createImage(getSize().width,getSize().height);
        gfix = imgfix.getGraphics();

        // The green set here stays the applet background, which playgame and openwait fill the
        // play area with.
        setBackground(new Color(0,128,0));
        setForeground(Color.black);
        // Both play-area buffers are allx by ally, so they can be copied into imgfix at (zx,zy).
        imgbf = createImage(allx,ally);
        gbf = imgbf.getGraphics();

        imgdr = createImage(allx,ally);
        gdr = imgdr.getGraphics();

        dspfl = true;
        mtnum = 0;
        bafl = 3; // 空き列に置ける札 1:Kのみ 2:どれでも 3:最初の角札の一つ下
        sqfl = 1; // 移動できる位置 0:最後の札のみ 1:系列の先頭から 2:系列内のどこからでも
        stfl = 2; // 0:同じスート 1:違うカラー 2:同じカラー 3:問わない
        msgfl = true;

        add(trybt = new Button("開　始"));
        trybt.setBounds(50,10,60,20);
        add(setbt = new Button("設　定"));
        setbt.setBounds(130,10,60,20);

        trybt.addActionListener(this);
        setbt.addActionListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);

        // Both sheets share tracker ID 0, which run waits on before measuring them.
        mt = new MediaTracker(this);
        cdimg = getImage(getCodeBase(),"trump.gif");
        mt.addImage(cdimg,0);
        bkimg = getImage(getCodeBase(),"back.gif");
        mt.addImage(bkimg,0);
        backnum=1;
        // The frame is drawn once; later redraws only replace the play area inside it.
        dspset(gfix);
    }

    /*===========================
    カード画像 作成
    ===========================*/
    public void cardini() {
        int i,j,k;

        // A fresh tracker, so that run's wait on ID 1 covers only the images created here.
        mt = new MediaTracker(this);
        ///////////////////////////////////
        // 暗い画像 作成
        ImageFilter filter = new DarkFilter();
        // The dark sheet is filtered once from the whole card sheet and then cut exactly like the
        // normal one.
        ImageProducer producer = new FilteredImageSource(cdimg.getSource(), filter);
        dkimg = createImage(producer);
        mt.addImage(dkimg,1);

        ///////////////////////////////////
        // ♠～♦  1～13
        for(i=0;i<4;i++) {
            for(j=0;j<13;j++) {
                // Row i is the suit and column j the rank, so k runs 1..52. For example, row 2,
                // column 4 gives 2*13+4+1 = 31, which decodes elsewhere as suit (31-1)/13 = 2 and
                // rank (30%13)+1 = 5.
                k=i*13+j+1;
                cardimg[k] = createImage(new FilteredImageSource(cdimg.getSource(),new CropImageFilter(j*cdw, i*cdh, cdw, cdh)));
                darkimg[k] = createImage(new FilteredImageSource(dkimg.getSource(),new CropImageFilter(j*cdw, i*cdh, cdw, cdh)));
                mt.addImage(cardimg[k],1);
                mt.addImage(darkimg[k],1);
            }
        }
        ///////////////////////////////////
        // 背面
        for(i=0;i<backmax;i++){
            // Backs sit side by side in one row of back.gif, each one card width wide.
            backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(),new CropImageFilter(i*cdw, 0, cdw, cdh)));
            mt.addImage(backimg[i],1);
        }

        /*********************************/

        // 札と札間隔
        w = (allx-cdw*7)/8;

        // 場札の重なり間隔
        h = (ally-cdh*2-10)/(dspm-1);
        // The step is held between cdh/6.4 and cdh/5+1. For example, with ally 400 and cdh 96:
        // (400-192-10)/15 = 13, which the lower bound raises to 15.
        if(h<(int)(cdh/6.4)) h=(int)(cdh/6.4);
        else if(h>cdh/5+1) h=cdh/5+1;
        // dspm is recomputed as how many cards fit at that step; with the numbers above, 198/15+1
        // = 14. Longer columns get squeezed in playgame.
        dspm = (ally-cdh*2-10)/h+1;

        // Seven cards and six gaps span 7*(cdw+w)-w, so this centres the tableau; the stock shares
        // its left edge.
        bax = (allx-(cdw+w)*7+w)/2; // 場札の左端
        // Centres vertically the stock row plus a tableau of dspm overlapped cards, with 5 pixels
        // between the two rows.
        tey = (ally-5-cdh*2-h*(dspm-1))/2;  // 手札・角札の行
        tex = bax;
        bay = tey+cdh+5;

        // Foundations start at the third column slot, so the four of them line up over tableau
        // columns 2 to 5.
        dix = bax+2*(cdw+w);
        diy = tey;

        disth = ally-bay-cdh;  // 場札の重なりに使える高さ


        // restart needs the sizes and images computed above, so a game is dealt only after
        // cutting.
        restart();
    }

    /*===========================
    新 規
    ===========================*/
    public void restart() {
        int i,j;

        for(i=0;i<7;i++){
            for(j=0;j<31;j++){
                ba[j][i]=0;
            }
            sq[i]=0;
        }
        for(i=0;i<4;i++) {
            for(j=0;j<3;j++){
                di[j][i]=0;
            }
        }
        for(i=0;i<25;i++){
            te[i]=0;
        }
        // finishfl starts true, so a fresh deal shows no no-more-moves message.
        finishfl=true;
        chofl=false;
        // Setting mtnum back to 2 lets a later win start the animation thread again.
        mtnum = 2;
        //*****************
        hntfl=false; hntcnt=0;
        //*****************
        do {
            // cardcheck returns true whenever the stock is non-empty, and cardset always leaves 23
            // cards there, so a single deal ends the loop.
            cardset();
        } while(!cardcheck());
    }


    /*===========================
    カード配置
    ===========================*/
    public void cardset() {
        int rd[] = new int[52];
        int i,j;

        for(i=0;i<52;i++) rd[i]=i+1;

        // Each position i swaps with a random position from i to 51, so it takes a random card
        // from those not yet placed.
        for(i=0;i<51;i++){
            int fstn,x;
            x = (int)(Math.random()*(52-i));
            fstn = rd[x+i];
            rd[x+i]=rd[i];
            rd[i]=fstn;
        }

        int n=1;

        // 角等の格納
        tenum = 0;
        // The first card opens foundation 0, and its rank becomes difst, the starting rank for all
        // four foundations.
        di[2][0] = rd[0];
        di[0][0] = (rd[0]-1)/13;
        difst = ((rd[0]-1)%13)+1;
        di[1][0] = difst;

        // 場札の配置 : ba[段][列]、ba[0][列]は枚数
        for(i=1;i<8;i++){
            for(j=0;j<8-i;j++) {
                ba[i][j]=rd[n];
                n++;
            }
            ba[0][i-1]=8-i;
        }

        // Runs are computed only after the whole deal, because sqncheck reads the finished column.
        for(i=0;i<7;i++) sqncheck(i);

        // 手札の配置
        for(i=29;i<52;i++) {
            te[i-29] = rd[i];
            tenum++;
        }
        dinum = 1;
    }


    /*===========================
     PAINT
    ===========================*/
    public void paint(Graphics g)
    {
        // Copies the play area into the framed buffer first, then puts the combined image on
        // screen in one call.
        gfix.drawImage(imgbf,zx,zy,this);
        g.drawImage(imgfix,0,0,this);
    }


    /*===========================
     UPDATE - ちらつき対策
    ===========================*/
    public void update(Graphics g)
    {
            // Skips the default background clear before painting, which would otherwise flash the
            // background on each repaint.
            paint(g);
    }

    /*===========================
     START
    ===========================*/
    public void start()
    {
        // Launches the loader only before play is ready; once mtnum reaches 2, the thread is
        // started by playgame for the win message instead.
        if (th == null && mtnum < 2)
        {
            th = new Thread(this);
            th.start();
        }
        repaint();
    }

    /*===========================
     STOP
    ===========================*/
    public void stop()
    {
        // th is kept while loading, so start makes no second loader; the running thread finishes
        // by itself.
        if (th != null && mtnum >= 2)
        th = null;
    }

    /*===========================
     DESTROY
    ===========================*/
    public void destroy()
    {
        gfix.dispose();
        gbf.dispose();
        gdr.dispose();
        removeMouseListener(this);
        removeMouseMotionListener(this);
    }
    /*===========================
     RUN
    ===========================*/
    public void run()
    {
        // Any value other than 2 here means loading, since start launches the thread only with
        // mtnum below 2, and the value 2 reaches run only from playgame on a win.
        if(mtnum!=2) {
            // ロード完了check
            dspfl=true;
            // checkID with true starts loading if needed; each 500 ms pass redraws the wait text,
            // which blinks through openwait's toggle.
            while(!mt.checkID(0, true)){
                openwait(gbf);
                try{
                    Thread.sleep(500L);
                } catch(InterruptedException e){}
            }
            // The +1 lets a sheet one pixel short of a whole multiple still divide evenly; for
            // example, a 923-pixel-wide sheet gives (923+1)/13 = 71.
            cdw=(cdimg.getWidth(this)+1)/13;
            cdh=(cdimg.getHeight(this)+1)/4;
            // The back sheet holds as many backs as fit at card width, capped at 13 for backimg.
            backmax=(bkimg.getWidth(this)+1)/cdw;
            if(backmax>13) backmax=13;

            openwait(gbf);
            // mtnum 1 switches the wait text to Setting.
            mtnum = 1;
            cardini();
            while(!mt.checkID(1, true)){
                openwait(gbf);
                try{
                    Thread.sleep(500L);
                } catch(InterruptedException e){}
            }
            // Play is ready: stop now clears th, and playgame draws the first deal.
            mtnum=2;
            stop();
            playgame(gbf);
            return;
        }
        if(mtnum == 2) {
            int i;
            // Each step raises mtnum, so kansei shows mtnum-2 letters, from 1 up to all 15 of
            // CONGRATULATION!, 150 ms apart. mtnum ends at 17, which makes playgame draw the whole
            // text afterwards.
            for(i=0;i<15;i++) {
                mtnum++;
                kansei(gbf);
                try{
                    Thread.sleep(150L);
                } catch(InterruptedException e){}
            }
            stop();
            return;
        }
    }

    /*===========================
     Opening - wait
    ===========================*/
    public void openwait(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0,0,allx,ally);
        g.setFont(new Font("TimesRoman",Font.BOLD,26));

        g.setColor(new Color(255,255,0));

        // Text is drawn on every second call only, which makes it blink.
        if(!dspfl) {
            dspfl=true;
        } else {
            dspfl=false;
            if(mtnum==0) g.drawString("Loading .....",(allx-130)/2,(ally-120)/2);
            else g.drawString("Setting .....",(allx-130)/2,(ally-120)/2);
        }
        repaint();
    }
    /*===========================
     Kansei 画像表示（１文字ずつ）
    ===========================*/
    public void kansei(Graphics g) {
        // Draws over the buffer without clearing; each longer prefix covers the shorter one at the
        // same position.
        g.drawString(kans.substring(0,mtnum-2),(allx-kanlen)/2,ally/2);
        repaint();
    }
    /*===========================
     初期表示
    ===========================*/
    public void dspset(Graphics g){
        g.setColor(new Color(208,158,0));
        g.fillRect(0,0,getSize().width,getSize().height);
        g.setColor(Color.black);
        g.drawRect(5,5,getSize().width-11,getSize().height-26);  //外枠
        g.drawLine(5,35,allx+10,35);

        g.setFont(new Font("TimesRoman",Font.BOLD,26));
        // Title and footer are placed relative to allx and ally, so they follow the applet size.
        g.drawString("A G N E S  S O R E L",allx-485,30);
        g.setFont(new Font("TimesRoman",Font.PLAIN,12));
        g.drawString("AGNES SOREL  Ver1.1",15,ally+54);
        g.drawString("Copyright (c) 2002- Taro  All rights reserved",allx-235,ally+54);

        // Darker lines on the top and left and lighter ones on the bottom and right give the play
        // area a sunken edge.
        g.setColor(new Color(0,96,0));
        g.drawLine(zx-2,zy-2,allx+zx+1,zy-2);
        g.drawLine(zx-2,zy-1,allx+zx,zy-1);
        g.drawLine(zx-2,zy,zx-2,ally+zy+1);
        g.drawLine(zx-2+1,zy,zx-2+1,ally+zy);

        g.setColor(new Color(0,158,0));
        g.drawLine(allx+zx+1,zy-1,allx+zx+1,ally+zy+1);
        g.drawLine(allx+zx,zy,allx+zx,ally+zy+1);
        g.drawLine(zx,ally+zy,allx+zx-1,ally+zy);
        g.drawLine(zx-1,ally+zy+1,allx+zx-1,ally+zy+1);
    }

    /*===========================
     画像表示
    ===========================*/
    public void playgame(Graphics g)
    {
        int i,j,mai=0;
        int prx,pry;

        // 背景
        g.setColor(getBackground());
        g.fillRect(0,0,allx,ally);

        // 文字
        g.setColor(Color.black);
        g.setFont(new Font("TimesRoman",Font.BOLD,14));
        // 52-dinum counts every card not yet on a foundation, tableau and stock together.
        g.drawString("残り枚数："+(52-dinum), tex+cdw+15, tey+20);
        g.setColor(new Color(0,158,0));
        // 枠
        // mainカード（表示）
        if(tenum==0) g.drawRect(tex,tey,cdw,cdh);
        else g.drawImage(backimg[backnum],tex,tey,this);
        // 角カード（表示）
        for(i=0;i<4;i++){
            prx = dix+i*(cdw+w);
            mai = di[2][i];
            if(mai==0) g.drawRect(prx,diy,cdw,cdh);
            else g.drawImage(cardimg[di[2][i]],prx,diy,this);
        }
        // 場札（表示）
        for(i=0;i<7;i++){
            prx = bax+i*(cdw+w);
            mai = ba[0][i];
            if(mai!=0){
                dsh=h; //実際の場札の重なり分
                // Columns longer than dspm share disth instead; for example, disth 150 and 20
                // cards give 150/19+1 = 8 pixels per step.
                if(mai>dspm) dsh=(disth/(mai-1))+1;
                for(j=1;j<=mai;j++){
                    pry = bay+j*dsh-dsh;
                    // The selected card and every card below it in the same column are drawn dark.
                    if(chofl && bfpl==2 && j>=bfy && bfx==i) g.drawImage(darkimg[ba[j][i]],prx,pry,this);
                    else g.drawImage(cardimg[ba[j][i]],prx,pry,this);
                }
            } else g.drawRect(prx,bay,cdw,cdh);
        }
        if(!finishfl) {
            g.setColor(Color.red);
            g.setFont(new Font("TimesRoman",Font.BOLD,14));
            g.drawString("これ以上、",tex+cdw+15,tey+50);
            g.drawString("置けません。",tex+cdw+15,tey+70);
        }

        // On a win, the call with mtnum 2 starts the animation thread, and calls after it has
        // finished (mtnum 17) draw the full message directly. Calls made in between draw neither,
        // and kansei's next prefix goes over the freshly cleared buffer.
        if(dinum==52) {
            g.setColor(Color.black);
            g.setFont(f1);
            if(mtnum==2){
                th = new Thread(this);
                th.start();
            } else {
                g.drawString(kans,(allx-kanlen)/2,ally/2);
            }
            // finishfl true keeps the no-more-moves message off the finished game.
            finishfl=true;
        }
        repaint();
    }
    /*===========================
     表示ドラッグ関連1（ドラッグ開始で呼ぶ）
    ===========================*/
    public void dragimgfx(Graphics g)
    {
        // Paints the parts of the play area that do not depend on the dragged cards: background,
        // remaining count and the no-more-moves message.
        g.setColor(getBackground());
        g.fillRect(0,0,allx,ally);
        // 残り枚数(表示)
        g.setColor(Color.black);
        g.setFont(new Font("TimesRoman",Font.BOLD,14));
        g.drawString("残り枚数："+(52-dinum), tex+cdw+15, tey+20);

        if(!finishfl) {
            g.setColor(Color.red);
            g.drawString("これ以上、",tex+cdw+15,tey+50);
            g.drawString("置けません。",tex+cdw+15,tey+70);
        }
    }
    /*===========================
     表示ドラッグ関連2（ドラッグ開始で呼ぶ）
    ===========================*/
    public void dragimgba(Graphics g)
    {
        int i,j;
        int prx,pry;
        int mai;

        g.setColor(new Color(0,158,0));

        // mainカード（表示）
        if(tenum==0) g.drawRect(tex,tey,cdw,cdh);
        else g.drawImage(backimg[backnum],tex,tey,this);

        // 角カード（表示）
        for(i=0;i<4;i++){
            prx = dix+i*(cdw+w);
            mai = di[2][i];
            if(mai==0) g.drawRect(prx,diy,cdw,cdh);
            else g.drawImage(cardimg[di[2][i]],prx,diy,this);
        }

        // 場札（表示）
        for(i=0;i<7;i++){
            prx = bax+i*(cdw+w);
            mai = ba[0][i];
            // The source column is drawn only down to the row above choy, leaving the dragged
            // cards out of the snapshot.
            if(chox==i){
                // 移動元の列（表示）
                if(mai==1 || choy==1) g.drawRect(prx,bay,cdw,cdh);
                else{
                    dsh=h; //実際の場札の重なり分を再設定
                    // The step is computed from the full count, so the cards left behind stay
                    // exactly where they were before the drag.
                    if(mai>dspm) dsh=(disth/(mai-1))+1;
                    for(j=1;j<choy;j++){
                        pry = bay+j*dsh-dsh;
                        g.drawImage(cardimg[ba[j][i]],prx,pry,this);
                    }
                }
            } else{
                if(mai!=0){
                    dsh=h; //実際の場札の重なり分を再設定
                    if(mai>dspm) dsh=(disth/(mai-1))+1;
                    for(j=1;j<=mai;j++){
                        pry = bay+j*dsh-dsh;
                        g.drawImage(cardimg[ba[j][i]],prx,pry,this);
                    }
                }else g.drawRect(prx,bay,cdw,cdh);
            }
        }
    }
    /*===========================
     表示ドラッグ関連3（ドラッグ中に呼ぶ）
    ===========================*/
    public void dragameba(Graphics g)
    {
        int mai = ba[0][chox];
        int i;

        // Restores the snapshot, then draws the dragged cards from choy down at the pointer
        // position with the source column's step, so each mouse event needs no full redraw.
        g.drawImage(imgdr,0,0,this);

        dsh=h; //ドラッグ中の場札の重なり分を再設定
        if(mai>dspm) dsh=(disth/(mai-1))+1;
        for(i=choy;i<=mai;i++){
            g.drawImage(cardimg[ba[i][chox]], drx, dry+(i-choy)*dsh, this);
        }
    }


    public void actionPerformed(ActionEvent e){
        if(e.getSource() == trybt){
            restart();
            playgame(gbf);
        }
        else if(e.getSource() == setbt){
            // chngfl is cleared first, so only a change made during this dialog causes a new deal;
            // it is read once setVisible returns.
            chngfl = false;
            SetAgs setei = new SetAgs(getFrame(), "設　　定　　変　　更", true);
            setei.setVisible(true);
            if(chngfl){
                chngfl = false;
                restart();
                playgame(gbf);
            }
        }
    }

    public void mousePressed(MouseEvent e) {
        // 位置
        int x=e.getX()-zx;
        int y=e.getY()-zy;
        int mai, siteny, sitenx, taka;

        // 一度きり
        drgst = true;
        // Any press cancels hint mode, so later cardcheck calls stop changing the selection.
        hntfl = false;

        sitenx=0;
        siteny=0;
        // All press results are reset first, so a press on nothing leaves prspl 0 and
        // mouseReleased moves nothing for it.
        prspl=0;
        chox=0;
        choy=0;

        dr1stx = x;
        dr1sty = y;

        // mainカード
        if(x>=tex && x<tex+cdw) {
            if(y>=tey && y<tey+cdh){
                prspl=1;
                return;
            }
        }
    
        // 角カード
        if(x>=dix && x<dix+4*(cdw+w)-w) {
            if(y>=diy && y<diy+cdh){
                for(int i=0;i<4;i++){
                    sitenx = dix+i*(cdw+w);
                    if(x>=sitenx && x<sitenx+cdw){
                        chox = i;
                        prspl=3;
                        return;
                    }
                }
                return;
            }
        }
        
        // 場カード
        for(int i=0;i<7;i++){
            sitenx = bax+i*(cdw+w);
            mai = ba[0][i];
            // Each card except the last owns only its visible strip of dsh pixels, and the last
            // card its full height, so the hit matches what is drawn on top.
            if(x>=sitenx && x<sitenx+cdw && y>=bay){
                if(mai!=0){
                    dsh=h;
                    if(mai>dspm) dsh=(disth/(mai-1))+1;
                    for(int j=1;j<=mai;j++){
                        if(j==mai) taka=cdh; else taka=dsh;
                        siteny = bay+j*dsh-dsh;
                        if(y>=siteny && y<siteny+taka){
                            prspl=2;
                            chox = i;
                            choy = j;
                            // Keeping the pointer's offset inside the card lets the dragged image
                            // stay under the pointer where it was grabbed.
                            distx = x - sitenx;
                            disty = y - siteny;
                            return;
                        }
                    }
                } else if(y<bay+cdh){
                        prspl=4;
                        chox = i;
                        return;    
                }
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
        // 位置
        int x=e.getX()-zx;
        int y=e.getY()-zy;
        int mai, siteny, sitenx, taka;
        // 離した位置の選択
        int rlspl=0;
        int canx=0;
        int cany=0;

        sitenx=0;
        siteny=0;

        if(x>=tex && x<tex+cdw && y>=tey && y<tey+cdh) {
            rlspl=1;
        }
        else if(x>=dix && x<dix+4*(cdw+w)-w && y>=diy && y<diy+cdh) {
            for(int i=0;i<4;i++){
                sitenx = dix+i*(cdw+w);
                if(x>=sitenx && x<sitenx+cdw){
                    canx = i;
                    rlspl=3;
                    break;
                }
            }
        }else{
            for(int i=0;i<7;i++){
                sitenx = bax+i*(cdw+w);
                mai = ba[0][i];
                if(x>=sitenx && x<sitenx+cdw && y>=bay){
                    if(mai!=0){
                        dsh=h;
                        if(mai>dspm) dsh=(disth/(mai-1))+1;
                        for(int j=1;j<=mai;j++){
                            if(j==mai) taka=cdh; else taka=dsh;
                            siteny = bay+j*dsh-dsh;
                            if(y>=siteny && y<siteny+taka){
                                rlspl=2;
                                canx = i;
                                cany = j;
                                // Setting i to 7 ends the outer loop as well once the card is
                                // found.
                                i=7; //break 二重ループ対策
                                break;
                            }
                        }
                    } else if(y<bay+cdh){
                            rlspl=4;
                            canx = i;
                            break;
                        }
                }
            }
        }

        sitenx = Math.abs(x-dr1stx);
        siteny = Math.abs(y-dr1sty);
        // Movement under 7 pixels on both axes, with press and release on the same card, counts as
        // a click; anything else is handled as a drag further down.
        if(sitenx<7 && siteny<7 && prspl==rlspl && prspl>0 && chox==canx && choy==cany){
            // With no selection, a click deals from the stock, or tries to auto-play or select a
            // tableau card.
            if(!chofl){
                switch(rlspl) {
                case 1:
                    // Deals one card to each of the first min(tenum,7) columns from the top of the
                    // stock. With 23 cards, columns 0..6 get te[22] down to te[16]; the last deal
                    // of 2 cards reaches only columns 0 and 1.
                    if(tenum>0){
                        if(tenum>7) mai=7; else mai=tenum;
                        for(int i=0;i<mai;i++){
                            ba[0][i]++;
                            int num=ba[0][i];
                            ba[num][i]=te[tenum-i-1];
                            // sq
                            if(num==0) sq[i]=1;
                            else sqncheck(i);
                        }
                        tenum = tenum - mai;
                    }
                    break;
                case 2:
                    mai = ba[0][canx];
                    if(mai>0){
                        if(choy>0){
                            // Clicking the last card first tries to move it to a foundation; only
                            // if none accepts it does it become the selection.
                            if(cany==mai) {
                                int bfnum = ba[mai][canx];
                                if(!daiken(bfnum,2,canx,true,0)) {
                                    bfx = canx;
                                    bfy = cany;
                                    bfpl=2;
                                    chofl = true;
                                }
                            } else if(sqfl==1){
                                if(cany==sq[canx]) {
                                    bfx = canx;
                                    bfy = cany;
                                    bfpl=2;
                                    chofl = true;
                                }
                            } else if(sqfl==2){
                                if(cany>=sq[canx]) {
                                    bfx = canx;
                                    bfy = cany;
                                    bfpl=2;
                                    chofl = true;
                                }
                            }
                         }
                    }
                    break;
                }
            }else{
                // With a selection active, any click clears it and then tries to move the
                // selection to the clicked place.
                chofl = false;
                if(bfpl==2){
                    mai = ba[0][bfx];
                    switch(rlspl) {
                    case 2:
                        // Moves the selected card and everything below it onto another column when
                        // the selected card is one rank below that column's last card (a king on
                        // an ace is also allowed), passes the stfl colour rule, and the total fits
                        // in 30 rows.
                        if(canx!=bfx){
                            int num = ba[0][canx];
                            int nxnum = ba[num][canx];
                            int bfnum = ba[bfy][bfx];
                            //bfnum以上を一つづつ移動
                            int sa = mai - bfy+1;
                            // For example, with a target ending in the 7 of suit 2, a selected 6
                            // of suit 0 and stfl 2: 6+1 = 7 and both suit indices are even, so the
                            // move is made.
                            if(checkset(nxnum,bfnum,0,true) && num+sa <=30){
                                for(int i=0;i<sa;i++){
                                    // Cards are copied in order from the top down, and source rows
                                    // are zeroed, so rows beyond each count stay 0.
                                    ba[num+i+1][canx]=ba[bfy+i][bfx];
                                    ba[bfy+i][bfx]=0;
                                }
                                ba[0][canx]=ba[0][canx]+sa;
                                ba[0][bfx]=ba[0][bfx]-sa;
                                // sq
                                sqncheck(bfx);
                            }
                        }
                        break;
                    case 3:
                        // Only a selected last card may go to a foundation, and only to the
                        // clicked one (canx+1 being daiken's 1-based dp).
                        if(bfy==mai){
                            int bfnum = ba[mai][bfx];
                            daiken(bfnum,2,bfx,true,canx+1);
                        }
                        break;
                    // An empty column takes the selection if checkset's bafl rule allows its top
                    // card; the moved run then fills the whole column, so sq becomes 1.
                    case 4:
                        int bfnum = ba[bfy][bfx];
                        int sa = mai - bfy+1;
                        if(checkset(0,bfnum,0,true)){
                            for(int i=0;i<sa;i++){
                                ba[i+1][canx]=ba[bfy+i][bfx];
                                ba[bfy+i][bfx]=0;
                            }
                            ba[0][canx]=ba[0][canx]+sa;
                            ba[0][bfx]=ba[0][bfx]-sa;
                            // sq
                            sq[canx] = 1;
                            sqncheck(bfx);
                        }
                        break;
                    }
                }
            }
        } else if(prspl==2){
            mai = ba[0][chox];
            if(mai>0){
                int bfnum = ba[choy][chox];
                        switch(rlspl){
                        case 2:
                            if(chox!=canx){
                                boolean fl = false;
                                if(choy==mai) fl = true;
                                else if(sqfl==1){
                                    if(choy==sq[chox]) fl = true;
                                }
                                else if(sqfl==2){
                                    if(choy>=sq[chox]) fl = true;
                                }
                                if(fl && choy>0){
                                    int num = ba[0][canx];
                                    int nxnum = ba[num][canx];
                                    int sa = mai - choy +1;
                                    if(checkset(nxnum,bfnum,0,true) && num+sa <=30){
                                        for(int i=0;i<sa;i++){
                                            ba[num+i+1][canx]=ba[choy+i][chox];
                                            ba[choy+i][chox]=0;
                                        }
                                        ba[0][canx]=ba[0][canx]+sa;
                                        ba[0][chox]=ba[0][chox]-sa;
                                        // sq
                                        sqncheck(chox);
                                    }
                                }
                            }
                            break;
                        case 3:
                            if(choy==mai){
                                bfnum = ba[mai][chox];
                                daiken(bfnum,2,chox,true,canx+1);
                            }
                            break;
                        case 4:
                            boolean fl = false;
                            if(choy==mai) fl = true;
                            else if(sqfl==1){
                                if(choy==sq[chox]) fl = true;
                            }
                            else if(sqfl==2){
                                if(choy>=sq[chox]) fl = true;
                            }
                            if(fl && choy>0){
                                int sa = mai - choy +1;
                                if(checkset(0,bfnum,0,true)){
                                    for(int i=0;i<sa;i++){
                                        ba[i+1][canx]=ba[choy+i][chox];
                                        ba[choy+i][chox]=0;
                                    }
                                    ba[0][canx]=ba[0][canx]+sa;
                                    ba[0][chox]=ba[0][chox]-sa;
                                    // sq
                                    sq[canx] = 1;
                                    sqncheck(chox);
                                }
                            }
                            break;
                        }
                    }
        }

        // Every release ends by re-checking whether any move remains and redrawing, which also
        // restores the play area after a drag.
        finishfl = cardcheck();
        playgame(gbf);
    }

    public void mouseClicked(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        int p = e.getButton();
        // Uses raw coordinates: a right click in the strip to the right of the play area and above
        // y 10. Two such clicks with no mouse movement between them (mouseMoved resets the count)
        // turn on the hint.
        if (x > allx+10 && y < 10 && p == MouseEvent.BUTTON3){
            hntcnt++;
            if(hntcnt==2){
                hntcnt=0;
                hntfl=true;
                chofl = false;
                bfpl=0; bfx=0; bfy=0;
                // With hntfl set, cardcheck selects the source card of the first move it finds,
                // and playgame shows it darkened.
                cardcheck();
                playgame(gbf);
            }
        }
    } 
    public void mouseMoved(MouseEvent e) {
        hntcnt = 0;
        hntfl = false;
    } 
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}

    public void mouseDragged(MouseEvent e){
        // 位置
        int x=e.getX()-zx;
        int y=e.getY()-zy;

        // Only a press on a tableau card with no selection active starts a drag.
        if(prspl==2 && !chofl){
            // drx/dry place the card's top-left corner so that the grab point stays under the
            // pointer.
            drx = x - distx;
            dry = y - disty;

            if(ba[0][chox] > 0){
                // The snapshot without the dragged cards is drawn on the first drag event only;
                // later events just copy it and redraw the moving cards.
                if(drgst) {
                    drgst = false;
                    dragimgfx(gdr);
                    dragimgba(gdr);
                }
                dragameba(gbf);
                repaint();
            }
        }
    }

    /*===========================
     CHECK SET 良いセットかチェック
    ===========================*/
    public boolean checkset(int nn,int bn,int ud,boolean akfl) {
        // ud:0→nnが上位 1→nnが下位 2→上か下か
        // nn,bn: 0→空き列への配置判定
        boolean flg=false;
        // ofl records that the ranks fit, while the result flg also needs the colour rule; a bn of
        // 0 always gives false.
        boolean ofl=false;
        if(bn>0){
            // Card numbers decode to rank 1..13 and suit index 0..3; colours are compared by the
            // parity of the suit index.
            int nc = ((nn-1)%13)+1;
            int ns = (nn-1)/13;
            int bc = ((bn-1)%13)+1;
            int bs = (bn-1)/13;
            // nn 0 asks whether bn may start an empty column under bafl: 1 kings only, 2 anything,
            // 3 the rank just below difst, wrapping to the king. With difst 5 only 4s qualify;
            // with difst 1 only kings.
            if(nn==0){ //空き列に置けるか
                switch(bafl){
                    case 1: //Kのみ
                        if(bc==13) flg=true; break;
                    case 2: //どれでも
                        flg=true; break;
                    case 3: //最初の角札の一つ下
                        if(difst==1){ // 1の場合はK
                            if(bc==13) flg=true;
                        }else{
                            if(bc==difst-1) flg=true;
                        }
                        break;
                }
            }else if(bc>0){
                // 数字の判定（上、下、上下）
                switch(ud){
                    case 0:
                        // ud 0: bn must be one rank below nn; with akfl an ace nn counts as 14, so
                        // a king may go on an ace.
                        if(akfl && nc==1) nc=14;
                        if(bc+1==nc) ofl=true; break;
                    case 1:
                        // ud 1: bn must be one rank above nn; with akfl a king nn counts as 0, so
                        // an ace may follow a king.
                        if(akfl && nc==13) nc=0;
                        if(bc-1==nc) ofl=true; break;
                    case 2:
                        if (akfl) {
                            // ud 2 accepts either direction, and also treats ace and king as
                            // neighbours when akfl is set.
                            if (bc == 1 && nc == 13 || bc == 13 && nc == 1) ofl = true;
                        }
                        if(!ofl && (bc-1==nc||bc+1==nc)) ofl=true;
                        break;
                }
                // 同スートか、同カラーか
                if(ofl){
                    switch(stfl){
                        case 0: //同スート
                            if(bs==ns) flg=true; break;
                        case 1: //異カラー
                            if(bs%2!=ns%2) flg=true; break;
                        case 2: //同カラー
                            if(bs%2==ns%2) flg=true; break;
                        case 3: //問わない
                            flg=true; break;
                    }
                }
            }
        }
        return flg;
    }

    /*===========================
     角との一致判定
    ===========================*/
    public boolean daiken(int num,int pl,int xx,boolean ff,int dp) {
        // pl : プレースの種類 1-MainCard / 2-BaCard / 3-DiCard
        // dp : 0→4つの角から探す、1～4→その角のみ判定
        // ff : trueなら実際に角へ移動
        boolean sfl = false;
        if(num>0){
            // Decodes num to rank 1..13 and suit index; a num of 0 never fits.
            int ncd = ((num-1)%13)+1; //nc->ncd(1以上)
            int nst = (num-1)/13;
            int bst,bcd,stn=0;
            // With dp 0 the foundations are tried in order 0..3 and the first that fits wins, so
            // stn ends on it.
            if(dp<=0){
                for(int i=0;i<4;i++){
                    bst = di[0][i];
                    bcd = di[1][i];
                    stn = i;
                    //bcdが0の場合は空きの角、13の次は1とする
                    if(bcd==0){
                        if(ncd == difst){
                            sfl = true;
                            break;
                        }
                    }else{
                        if(bcd == 13) bcd = 0;
                        if(bcd + 1 == ncd && bst == nst){
                            sfl = true;
                            break;
                        }
                    }
                }
            }else{
                // dp 1..4 names foundation dp-1.
                dp--;
                stn = dp;
                bst = di[0][dp];
                bcd = di[1][dp];
                //bcdが0の場合は空きの角、13の次は1とする
                if(bcd==0){
                    if(ncd == difst){
                        sfl = true;
                    }
                }else{
                    if(bcd == 13) bcd = 0;
                    if(bcd + 1 == ncd && bst == nst){
                        sfl = true;
                    }
                }
            }
            // With ff set, the card is recorded on that foundation and dinum rises; for pl 2 the
            // last card of column xx is removed, so callers must pass that column's last card.
            if(sfl && ff){
                di[0][stn] = nst;
                di[1][stn] = ncd;
                di[2][stn] = num;
                dinum++;
                //カードから削除
                switch(pl) {
                case 2:
                    int mai = ba[0][xx];
                    ba[mai][xx]=0;
                    ba[0][xx]--;
                    sqncheck(xx);
                    break;
                }
            }
        }
        return sfl;
    }

    /*===========================
     系列チェック
    ===========================*/
    public void sqncheck(int x) {
        int i;
        int num = ba[0][x];
        // Defaults to 1, the whole column, and shrinks as soon as a pair breaks the rule; a single
        // card keeps 1 and an empty column gets 0.
        sq[x]=1;

        if(num>1){
            //  下
            int bfnum = ba[num][x];
            int bfcd = ((bfnum-1)%13)+1; //nc->bfcd(1以上)
            int bfst = (bfnum-1)/13;
            //要素のどこまで系列か
            for(i=num-1; i>0; i--) {
                int nxnum = ba[i][x];
                int nxcd = ((nxnum-1)%13)+1; //nc->nxcd(1以上)
                int nxst = (nxnum-1)/13;

                if (bfcd == 13) bfcd = 0;
                if(bfcd + 1 != nxcd){
                    // For example, with stfl 2 and rows Q (suit 1), 9 (suit 0), 8 (suit 2), 7
                    // (suit 0): 7 to 8 and 8 to 9 pass, 9 to Q fails at i=1, so sq becomes 2.
                    sq[x]=i+1;
                    return;
                }
                //同スート、異カラー、同カラー
                boolean fl = false;
                switch(stfl){
                    case 0: //同スート
                        if(bfst==nxst) fl=true; break;
                    case 1: //異カラー
                        if(bfst%2!=nxst%2) fl=true; break;
                    case 2: //同カラー
                        if(bfst%2==nxst%2) fl=true; break;
                    case 3: //問わない
                        fl=true; break;
                }
                if(!fl){
                     sq[x]=i+1;
                     return;
                }
                bfcd = nxcd;
                bfst = nxst;
            }
        }else if(num==0) sq[x]=0;
    }

    /*===========================
     カードチェック
     return : true-まだ続く / false-もうダメ
    ===========================*/
    public boolean cardcheck() {
        boolean chkfl = true;
        // A non-empty stock always leaves a move, so only an empty stock triggers the search.
        if(tenum == 0) {
            chkfl = false;  // 動かせる札が見つかればtrue

            // Labelled so that a move found deep in the nested loops ends the whole search at
            // once.
            search:
            for(int i=0;i<7;i++){
                int mai = ba[0][i];
                if(mai > 0){
                    int bfnum = ba[mai][i];
                    // カード角
                    if(daiken(bfnum,2,i,false,0)){
                        if(hntfl) {
                            // In hint mode, the found move's source becomes the selection, which
                            // playgame draws darkened.
                            bfx=i; bfy=mai; bfpl=2; chofl=true;
                        }
                        chkfl = true;
                        break;
                    } else {
                        for(int j=0;j<7;j++){
                            if(i==j) continue;
                            int num = ba[0][j];
                            if(num>0) {
                                //////////////////////////////
                                int nxnum = ba[num][j];
                                // Otherwise, look for another column j whose last card could go on
                                // column i's last card within the 30-row limit; it counts only
                                // when that card is a run by itself or when the card above it
                                // could then go to a foundation.
                                if(checkset(bfnum,nxnum,0,true) && mai < 30){
                                    if(num==sq[j]){
                                        if(hntfl) {
                                            bfx=j; bfy=num; bfpl=2; chofl=true;
                                        }
                                        chkfl = true;
                                        break search;
                                    } else {
                                        if(num>1 && daiken(ba[num-1][j],2,j,false,0)){
                                            if(hntfl) {
                                                bfx=j; bfy=num; bfpl=2; chofl=true;
                                            }
                                            chkfl = true;
                                            break search;
                                        }
                                    }
                                }

                                ///////////////////////////////
                                if(sqfl>0) {
                                    // 系列の先頭から移動
                                    nxnum = ba[sq[j]][j];
                                    // With runs movable, the run from sq[j] counts if its head
                                    // fits on column i's last card and the combined length stays
                                    // under 30.
                                    if(checkset(bfnum,nxnum,0,true) && mai+num-sq[j] < 30){
                                        if(hntfl) {
                                            bfx=j; bfy=sq[j]; bfpl=2; chofl=true;
                                        }
                                        chkfl = true;
                                        break search;
                                    } else {
                                        if(sqfl==2){// 系列の途中から移動
                                            if(num>sq[j] && num>sq[j]){
                                                // With sqfl 2, the part of the run starting at row k
                                                // counts only if the card left above it could then
                                                // reach a foundation.
                                                for(int k=num;k>sq[j];k--){
                                                    if(checkset(bfnum,ba[k][j],0,true) && mai+num-k < 30 && k>1 && daiken(ba[k-1][j],2,j,false,0)) {
                                                        if(hntfl) {
                                                            bfx=j; bfy=k; bfpl=2; chofl=true;
                                                        }
                                                        chkfl = true;
                                                        break search;
                                                    }
                                                }
                                            }
                                        } //系列の途中から移動
                                    }
                                } //sqfl>0
                                ///////////////////////////////
                            } //if(num>0)
                        } //for(int j=0)
                        
                    }
                }else{
                    // Column i is empty: look for another column with at least two cards whose
                    // last card could start it under bafl, again requiring a lone run card or a
                    // foundation-ready card above it.
                    for(int j=0;j<7;j++){
                        if(i!=j){
                            int num = ba[0][j];
                            if(num>1){
                                ////////////////////////////////////////////////////////
                                int nxnum = ba[num][j];
                                if(checkset(0,nxnum,0,true)){
                                    if(num==sq[j]){
                                        if(hntfl) {
                                            bfx=j; bfy=num; bfpl=2; chofl=true;
                                        }
                                        chkfl = true;
                                        break search;
                                    } else {
                                        // 下の札が角に置けるか
                                        int bfnum = ba[num-1][j];
                                        if(daiken(bfnum,2,j,false,0)){
                                            if(hntfl) {
                                                bfx=j; bfy=num; bfpl=2; chofl=true;
                                            }
                                            chkfl = true;
                                            break search;
                                        }
                                    }
                                }
                                if(sqfl>0) {
                                    // A run head counts only if the run does not already fill the
                                    // column from row 1.
                                    if(sq[j]>1) {
                                        // 系列の先頭から移動
                                        nxnum = ba[sq[j]][j];
                                        if(checkset(0,nxnum,0,true)){
                                            if(hntfl) {
                                                bfx=j; bfy=sq[j]; bfpl=2; chofl=true;
                                            }
                                            chkfl = true;
                                            break search;
                                        }
                                    }
                                    if(sqfl==2){// 系列の途中から移動
                                        if(num>sq[j]){
                                            for(int k=num;k>sq[j];k--){
                                                if(checkset(0,ba[k][j],0,true) && k>1 && daiken(ba[k-1][j],2,j,false,0)) {
                                                    if(hntfl) {
                                                        bfx=j; bfy=k; bfpl=2; chofl=true;
                                                    }
                                                    chkfl = true;
                                                    break search;
                                                }
                                            }
                                        }
                                    } //系列の途中から移動
                                } //sqfl>0
                                ////////////////////////////////////////////////////////
                            } //if(num>1)
                        } //if(i!=j)
                    } //for(int j=0)
                }
            } //for(int i=0;i<7;i++)
        }
        // msgfl false hides the no-more-moves message by always reporting true; a won game also
        // reports true.
        if(!msgfl) chkfl = true;
        if(dinum == 52) {
            chkfl = true;
        }
        return chkfl;
    }

    public Frame getFrame(){
        Container parent = this.getParent();
        // Climbs the container chain to the enclosing Frame, used as the dialog's owner; returns
        // null if no ancestor is a Frame.
        while(!(parent instanceof Frame) && parent != null){
            parent = parent.getParent();
        }
        return (Frame)parent;
    }

}
