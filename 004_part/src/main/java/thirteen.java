/*
 * Runs the Thirteen patience game as an applet. Ten face-up cards lie in two rows of five and 42
 * more wait in a stock; the player removes a king alone or two cards whose ranks add up to 13, and
 * each freed slot is refilled from the stock. A loader thread waits on `MediaTracker` for the card
 * sheets, works out the card size, cuts out the normal, dimmed and back images, and then draws the
 * first deal. Mouse press and release then select and remove cards. All drawing goes into `gbf`;
 * `paint` copies it into the framed image `imgfix` and then to the screen. `mtnum` records the
 * stage: 0 loading, 1 cutting, 2 playing, above 2 animating the finishing message.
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
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

// Main Program
public class thirteen extends Applet implements ActionListener, MouseListener, Runnable {

	private static final long serialVersionUID = 1L;
	/**
	 * Only indices 1..52 are filled; a card number k encodes suit row (k-1)/13 and rank
	 * (k-1)%13+1.
	 */
	Image [] cardimg = new Image [54];
    Image [] darkimg = new Image [54];
    /**
     * Static so that the settings dialog can preview the backs.
     */
    static Image [] backimg = new Image [13];  // 最大13パターンの裏面
    Image cdimg, bkimg, dkimg; 
    Graphics gfix,gbf,gdr;
    Image imgfix,imgbf,imgdr;
    MediaTracker mt;
    Thread th = null;
    int mtnum;
    /**
     * `ba` holds the card number in each layout slot, with 0 for an empty slot. `te` is the stock,
     * used as a stack whose top is `te[tenum-1]`. `di` holds the last one or two removed cards,
     * shown in the discard spots.
     */
    int [][] ba = new int [2][5];
    int [] te = new int [42];
    int [] di = new int [2];
    int bfx,bfy;
    boolean chofl;
    /**
     * Static so that the settings dialog can lay itself out by card size.
     */
    static int cdw, cdh;
    static int backmax, backnum;
    /**
     * The dialog sets `chngfl` to ask for a restart. `msgfl` false makes `cardcheck` always report
     * a move, which hides the warning.
     */
    static boolean chngfl, msgfl;
    int w,h,banum,tenum;
    Button trybt,setbt;
    int bax,bay,tex,tey,dix,diy,chox,choy;
    boolean prsfl;
    int dr1stx, dr1sty;
    boolean dspfl, finishfl;
    /**
     * `zx`/`zy` give the offset of the play area inside the applet, and `allx`/`ally` give its
     * size.
     */
    final int zx = 8;
    final int zy = 38;
    int allx, ally;
    Font f1 = new Font("TimesRoman",Font.BOLD,30);
    String kans = "CONGRATULATION!";
    /**
     * The text width is measured once so the finishing message can be centred.
     */
    int kanlen = getFontMetrics(f1).stringWidth(kans);

    public void init() {
        setLayout(null);
        // For example, a 600x400 applet gives allx 584 and ally 400-38-23 = 339.
        allx = getSize().width-zx*2;
        ally = getSize().height-zy-23;
        setBackground(new java.awt.Color(208,158,0));
        setForeground(java.awt.Color.black);
        imgfix = createImage(getSize().width,getSize().height);
        gfix = imgfix.getGraphics();
        // This last background colour is the one `openwait` and `playgame` read through
        // `getBackground` to clear the play area; `dspset` draws the frame with its own explicit
        // colours.
        setBackground(new java.awt.Color(0,128,0));
        setForeground(java.awt.Color.black);
        imgbf = createImage(allx,ally);
        gbf = imgbf.getGraphics();
        imgdr = createImage(allx,ally);
        gdr = imgdr.getGraphics();
        dspfl = true;
        mtnum = 0;
        msgfl = true;
        add(trybt = new Button("開　始"));
        trybt.setBounds(50,10,60,20);
        add(setbt = new Button("設　定"));
        setbt.setBounds(130,10,60,20);
        trybt.addActionListener(this);
        setbt.addActionListener(this);
        addMouseListener(this);
        // カードの読み込み
        mt = new MediaTracker(this);
        cdimg = getImage(getCodeBase(), "trump.gif");
        // Both sheets are in group 0, so `run` can wait for them before it derives the card size.
        mt.addImage(cdimg, 0);     ///// 0: ロード時に使う
        bkimg = getImage(getCodeBase(),"back.gif");
        mt.addImage(bkimg, 0);
        backnum = 1;
        // The frame is drawn only once, into `imgfix`; `paint` lays the play area over it at (zx,
        // zy).
        dspset(gfix);
    }

    public void cardini() {
        // カードの切り出し
        mt = new MediaTracker(this);
        // The dimmed copy of the whole sheet is the source of the `darkimg` crops, which are used
        // to draw the selected card.
        ImageFilter filter = new DarkFilter();
        ImageProducer producer = new FilteredImageSource(cdimg.getSource(),filter);
        dkimg = createImage(producer);
        mt.addImage(dkimg, 1);     ///// 1: 切り出し時に使う
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 13; j++) {
                // k runs from 1 to 52 with suit row i and rank j+1; for example i=2, j=0 gives
                // k=27, and (27-1)%13+1 = 1.
                int k = i*13+j+1;
                cardimg[k] = createImage(new FilteredImageSource(cdimg.getSource(),
                    new CropImageFilter(j*cdw, i*cdh, cdw, cdh)));
                darkimg[k] = createImage(new FilteredImageSource(dkimg.getSource(),
                    new CropImageFilter(j*cdw, i*cdh, cdw, cdh)));
                mt.addImage(cardimg[k], 1);
                mt.addImage(darkimg[k], 1);
            }
        }
        // 裏面の切り出し
        for (int i = 0; i < backmax; i++) {
            // The back sheet is a single row, with back i starting at x = i*cdw.
            backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(),
                new CropImageFilter(i*cdw, 0, cdw, cdh)));
            mt.addImage(backimg[i], 1);
        }
        // The board is six columns wide, each cdw+w: the stock sits at `tex`, and the five layout
        // columns start at `bax`, which adds one extra gap w. With allx 584 and cdw 72: w=15,
        // tex=31, bax=133. The three rows are centred vertically; the layout uses rows 2 and 3,
        // and the discard spots share the top row with the stock in columns 2 and 4.
        w = (allx - (6 * cdw)) / 10;
        h = (ally - (cdh * 3)) / 4;
        tex = (allx - (6 * (cdw + w))) / 2;
        tey = (ally - (3 * (cdh + h)) + h) / 2;
        bax = tex + cdw + 2 * w;
        bay = tey + cdh + h;
        dix = bax + cdw + w;
        diy = tey;
        // This runs on the loader thread before group 1 has finished loading.
        restart();
    }

    public void restart() {
        // カード配列のクリア
        int i,j;
        for (i = 0; i < 2; i++) {
            for (j = 0; j < 5; j++) {
                ba[i][j] = 0;
            }
        }
        for (i = 0; i < 2; i++) {
            di[i] = 0;
        }
        for (i = 0; i < 42; i++) {
            te[i] = 0;
        }
        // `banum` counts every card not yet removed, including the stock, so it reaches 0 only
        // when all 52 cards are gone.
        tenum = 42;
        mtnum = 2;
        finishfl = true;
        banum = 52;
        chofl = false ;
        prsfl = false;
        // The deck is redealt until `cardcheck` finds a possible move; when `msgfl` is false, the
        // first deal is always accepted.
        do{
            cardset();
        } while (cardcheck() != true);
    }

    public void cardset() {
        // カード配列のセット
        int [] rd = new int [52];       // カードの配列順ランダムの元データ
        int i,j,k,num,es,rnum;
        // カードの配列順をランダムにする
        // 1.まず52枚の配列を作る
        for (i = 0; i < 52; i++) {
            rd[i] = i+1;
        }
        // 2.配列要素の入替作業
        for (i = 0; i < 51; i++) {
            // (52 - i) で52枚中でのi番目を現す
            num = (int)(Math.random() * (52 - i));
            // es : 入替のソース保存
            es = rd[num + i];
            rd[num + i] = rd[i];
            rd[i] = es;
        }
        // ランダムにした配列から場の10枚のカードをセットする
        k = 0;
        for (i = 0; i < 2; i++) {
            for (j = 0; j < 5; j++) {
                ba[i][j] = rd[k];
                k++;
            }
        }
        // Here k is 10, so the stock receives rd[10..51] and its top is te[41].
        rnum = k;
        // 残りの42枚を山札にセットする
        for (i = rnum; i < 52; i++) {
            te[i - rnum] = rd[k];
            k++;
        }
    }

    public void paint(Graphics g) {
        // The play area is copied into the framed image first, and the whole frame is then copied
        // to the screen.
        gfix.drawImage(imgbf,zx,zy,this); 
        g.drawImage(imgfix, 0, 0, this);
    }

    public void update(Graphics g) {
        // 再描画すると、flickerが起きやすいので、オーバーライド
        paint(g);
    }

    public void start() {
        // A loader thread is started only while loading is unfinished and none is running.
        if (th == null && mtnum < 2) {
            th = new Thread(this);
            th.start();
        }
        repaint();
    }

    public void stop() {
        // The reference is kept while loading, so start makes no second loader; the running thread
        // is not interrupted.
        if (th != null && mtnum >= 2) {
            th = null;
        }
    }

    public void erasewait() {
        try {
            // Blocks the calling thread for 200 ms before the board changes.
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
    }

    public void destroy() {
        gfix.dispose();
        gbf.dispose();
        gdr.dispose();
        removeMouseListener(this);
    }

    public void run() {
        // `run` serves two jobs, chosen by `mtnum`: loading at startup, or the finishing
        // animation.
        if (mtnum < 2) {    // 展開中？
            dspfl = true;
            // `checkID(0,true)` starts loading group 0 and returns true once every image in it has
            // finished.
            while (mt.checkID(0,true) == false) {
                openwait(gbf);          // 展開中のテロップを表示
                try {
                    Thread.sleep(500);
                } catch(InterruptedException e) {
                }
            }
            // The card sheet is 13 columns by 4 rows; the +1 tolerates a sheet one pixel short.
            // For example, a width of 935 gives 936/13 = 72.
            cdw = (cdimg.getWidth(this)+1) / 13;  // カード１枚の幅
            cdh = (cdimg.getHeight(this)+1) / 4;  // カード１枚の高さ
            // For example, a back sheet 287 pixels wide with cdw 72 gives 288/72 = 4 backs.
            backmax = (bkimg.getWidth(this)+1) / cdw;
            // 最大数を13パターンにする
            if (backmax > 13) {
                backmax = 13;
            }
            // Setting stage 1 makes `openwait` show "Setting" instead of "Loading".
            mtnum = 1;
            openwait(gbf);          // 設定中のテロップを表示
            cardini();              // カードの切り分け開始
            while (mt.checkID(1,true) == false) {
                openwait(gbf);      // 設定中のテロップを表示
                try {
                    Thread.sleep(500);
                } catch(InterruptedException e) {
                }
            }
            mtnum = 2;
            // thread stop
            stop();
            playgame(gbf);
        } else if (mtnum == 2) {    // 終了判定中？
            // `mtnum` steps from 3 to 17, so `kansei` draws 1 to 15 letters, which is the full
            // length of the message.
            for (int i = 0; i < 15; i++) {
                mtnum++;
                kansei(gbf);
                try {
                    Thread.sleep(150);
                } catch(InterruptedException e) {
                }
            }
            // `mtnum` ends at 17, so later calls to `playgame` draw the whole message at once
            // instead of starting another thread.
            stop();
        }
    }

    public void openwait(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0,0,allx,ally);
        // "Now Setting のテロップ表示"
        g.setFont(new java.awt.Font("TimesRoman",Font.BOLD,26));
        g.setColor(new java.awt.Color(255,255,0));
        // `dspfl` flips on every call, so the caption is drawn only every other call; with the 500
        // ms sleeps it blinks.
        if (dspfl == false) {
            dspfl = true;
        } else {
            dspfl = false;
            if (mtnum == 0) {
                g.drawString("Loading .....",(allx - 130) / 2,(ally - 120) / 2);
            } else {
                g.drawString("Setting .....",(allx - 130) / 2,(ally - 120) / 2);
            }
        }
        repaint();
    }

    public void kansei(Graphics g) {
        // Each step draws a longer prefix over the previous one at the same spot, without clearing
        // it.
        g.drawString(kans.substring(0,mtnum - 2),(allx - kanlen) / 2,ally / 2);
        repaint();
    }

    /**
     * Draws the title, the outer border and the two-tone bevel around the play area, using the
     * absolute applet size.
     */
    public void dspset(Graphics g) {
        g.setColor(new java.awt.Color(208,158,0));
        g.fillRect(0,0,getSize().width,getSize().height);
        g.setColor(java.awt.Color.black);
        g.drawRect(5,5,getSize().width-11,getSize().height-26);
        g.drawLine(5,35,allx+10,35);
        g.setFont(new java.awt.Font("TimesRoman",Font.BOLD,26));
        g.drawString("T   H   I   R   T   E   E   N",allx-485,30);
        g.setFont(new java.awt.Font("TimesRoman",Font.PLAIN,12));
        g.drawString("T H I R T E E N  Ver1.1",15,ally+54);
        g.drawString("Copyright (c) 2002- Kenta  All rights reserved",allx-235,ally+54);
        g.setColor(new java.awt.Color(0,96,0));
        g.drawLine(zx-2,zy-2,allx+zx+1,zy-2);
        g.drawLine(zx-2,zy-1,allx+zx,zy-1);
        g.drawLine(zx-2,zy,zx-2,ally+zy+1);
        g.drawLine(zx-1,zy,zx-1,ally+zy);
        g.setColor(new java.awt.Color(0,158,0));
        g.drawLine(allx+zx+1,zy-1,allx+zx+1,ally+zy+1);
        g.drawLine(allx+zx,zy,allx+zx,ally+zy+1);
        g.drawLine(zx,ally+zy,allx+zx-1,ally+zy);
        g.drawLine(zx-1,ally+zy+1,allx+zx-1,ally+zy+1);
    }

    public void playgame(Graphics g) {
        int i,j,pry,prx;
        // 背景をクリアーする
        g.setColor(getBackground());
        g.fillRect(0,0,allx,ally);
        // 残りのカード枚数数を表示する
        g.setColor(java.awt.Color.black);
        g.setFont(new java.awt.Font("TimesRoman",Font.BOLD,14));
        g.drawString("残り枚数：" + banum,tex,tey+cdh+20);
        g.setColor(new java.awt.Color(0,158,0));
        // 展開するカードの表示
        if (di[0] == 0) {
            g.drawRect(dix,diy,cdw,cdh);
        } else {
            g.drawImage(cardimg[di[0]],dix,diy,this);
        }
        if (di[1] == 0) {
            g.drawRect(dix+2*(cdw+w),diy,cdw,cdh);
        } else {
            g.drawImage(cardimg[di[1]],dix+2*(cdw+w),diy,this);
        }
        // テンの表示
        if (tenum == 0) {
            g.drawRect(tex,tey,cdw,cdh);
        } else {
            // The stock shows the back chosen in the settings dialog.
            g.drawImage(backimg[backnum],tex,tey,this);
        }
        // カード配置の表示
        for (i = 0; i < 2; i++) {
            pry = bay + i * (cdh + h);
            for (j = 0; j < 5; j++) {
                prx = bax + j * (cdw + w);
                if (ba[i][j] > 0) {
                    // The card chosen as the first of a pair is drawn dimmed.
                    if (chofl && bfx == j && bfy == i) {
                        g.drawImage(darkimg[ba[i][j]],prx,pry,this);
                    } else {
                        g.drawImage(cardimg[ba[i][j]],prx,pry,this);
                    }
                } else {
                    g.drawRect(prx,pry,cdw,cdh);
                }
            }
        }
        // `finishfl` is false when `cardcheck` finds no possible move.
        if (finishfl == false) {
            g.setColor(java.awt.Color.red);
            g.setFont(new java.awt.Font("TimesRoman",Font.BOLD,14));
            g.drawString("これ以上、",tex,tey+cdh+50);
            g.drawString("除けません。",tex,tey+cdh+70);
        }
        if (banum == 0) {
            g.setColor(java.awt.Color.black);
            g.setFont(f1);
            // The first time the board empties during play, the animation thread starts; in later
            // redraws `mtnum` is above 2, so the full message is drawn directly.
            if (mtnum == 2) {
                th = new Thread(this);
                th.start();
            } else {
                g.drawString(kans,(allx - kanlen) / 2,ally / 2);
            }
            finishfl = true;
        }
        repaint();
    }

    // ボタンクリック時処理
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == trybt) {
            restart();
            playgame(gbf);
        } else if (e.getSource() == setbt) {
            chngfl = false;
            // The modal dialog blocks here until it closes; only then is `chngfl` checked.
            SetThn setei = new SetThn(getFrame(),"設　　定　　変　　更",true);
            setei.setVisible(true);
            if (chngfl) {
                chngfl = false;
                restart();
                playgame(gbf);
            }
        }
    }

    // カードをクリックした時処理
    public void mousePressed(MouseEvent e) {
        // Mouse coordinates are converted to play-area space, matching the slot positions.
        int x = e.getX()-zx;
        int y = e.getY()-zy;
        int i,j,sitenx,siteny;
        // `prsfl` becomes true only when the press lands on an occupied layout slot, which is then
        // recorded in `chox`/`choy`.
        prsfl = false;
        sitenx = 0;
        siteny = 0;
        chox = 0;
        choy = 0;
        dr1stx = x;
        dr1sty = y;
        for (i = 0; i < 2; i++) {
            for (j = 0; j < 5; j++) {
                sitenx = bax + j * (cdw + w);
                siteny = bay + i * (cdh + h);
                if (x >= sitenx && x < sitenx + cdw && y >= siteny &&
                y < siteny + cdh && ba[i][j] > 0) {
                    chox = j;
                    choy = i;
                    prsfl = true;
                    break;
                }
            }
            if (prsfl) {
                break ;
            }
        }
    }

    // マウスリリース時処理
    public void mouseReleased(MouseEvent e) {
        int x = e.getX()-zx;
        int y = e.getY()-zy;
        int i,j,sitenx,siteny;
        // マウスリリース時カード位置
        int canx = 0;
        int cany = 0;
        for (i = 0; i < 2; i++) {
            for (j = 0; j < 5; j++) {
                sitenx = bax + j * (cdw + w);
                siteny = bay + i * (cdh + h);
                if (x >= sitenx && x < sitenx + cdw && y >= siteny &&
                y < siteny + cdh && ba[i][j] > 0) {
                    canx = j;
                    cany = i;
                    break;
                }
            }
            // j < 5 means the inner loop broke on a hit, so the outer loop stops as well.
            if (j < 5) break;
        }
        sitenx = Math.abs(x - dr1stx);
        siteny = Math.abs(y - dr1sty);
        // It counts as a click only if the pointer moved less than 7 px on each axis and was
        // released over the slot where it was pressed.
        if (sitenx < 7 && siteny < 7 && prsfl && 
        chox == canx && choy == cany) {
            // クリックした
            prsfl = false;
            if (chofl == false) {
                int nnum = ba[cany][canx];
                if (nnum > 0) {
                    // A king (rank 13) is removed alone, and its slot takes the top card of the
                    // stock, if there is one.
                    if (((nnum - 1) % 13 + 1) == 13) {    // --> K ?
                        erasewait();
                        di[0] = nnum;
                        banum--;
                        if (tenum > 0) {
                            ba[cany][canx] = te[tenum - 1] ;
                            tenum--;
                            te[tenum] = 0;
                        } else {
                            ba[cany][canx] = 0;
                        }
                    } else {
                        // Any other rank is remembered as the first card of a pair and drawn
                        // dimmed.
                        bfx = canx;
                        bfy = cany;
                        chofl = true;
                    }
                }
            } else {
                int bfnum = ba[bfy][bfx];
                int bfcd = (bfnum - 1) % 13 + 1;
                int nxnum = ba[cany][canx];
                int nxcd = (nxnum - 1) % 13 + 1;
                // For example, a 6 and a 7 are removed. Any second click clears the selection,
                // even when the ranks do not add up to 13; since 13 is odd, a card can never pair
                // with itself.
                if (bfcd + nxcd == 13) {
                    erasewait();
                    di[0] = bfnum;
                    di[1] = nxnum;
                    banum -= 2;
                    if (tenum > 0) {
                        // With one card left in the stock, it fills the second slot and the first
                        // slot becomes empty.
                        if (tenum == 1) {
                            ba[cany][canx] = te[0];
                            tenum--;
                            ba[bfy][bfx] = 0;
                        } else {
                            // The top stock card goes to the first slot and the one beneath it to
                            // the second.
                            ba[bfy][bfx] = te[tenum - 1];
                            ba[cany][canx] = te[tenum - 2];
                            te[tenum - 1] = 0;
                            te[tenum - 2] = 0;
                            tenum = tenum - 2;
                        }
                    } else {
                        ba[bfy][bfx] = 0;
                        ba[cany][canx] = 0;
                    }
                }
                chofl = false;
            }
        }
        // The move check is run again after every release, even when nothing changed.
        finishfl = cardcheck();
        playgame(gbf);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public boolean cardcheck() {
        int [] dt = new int [12];       // 場にあるカードの数字
        boolean chkfl = false;
        int i, j, num, n, n0, n1;
        n = 0;
        for (i = 0; i < 2; i++) {
            for (j = 0; j < 5; j++) {
                num = ba[i][j];
                if (num > 0) {
                    // Each occupied slot is reduced to its rank, 1..13.
                    dt[n] = (num - 1) % 13 + 1;
                    n++;
                }
            }
        }
        for (i = 0; i < n; i++) {
            n0 = dt[i];
            for (j = i; j <= n; j++) {
                n1 = dt[j];
                if (n0 == 13 || n1 == 13) {
                    chkfl = true;
                    break;
                } else if (n0 + n1 == 13) {
                    chkfl = true;
                    break;
                }
            }
            if (chkfl) {
                break;
            }
        }
        // When the warning is switched off, or every card has been removed, a move is always
        // reported, so the warning never shows in those cases.
        if (msgfl == false) {           // Comment表示を許可しない時
            chkfl = true;
        } else if (banum == 0) {        // テンのカードを含めて終了した時
            chkfl = true;
        }
        return chkfl;
    }

    // 親コンテナを辿って Frame を探す
    public Frame getFrame() {
        Container parent;

        parent = this.getParent();
        while (true) {
            // Walks up the container chain until it finds a `Frame`, and returns null if there is
            // none.
            if ((parent instanceof Frame) || (parent == null)) break;
            parent = parent.getParent();
        }
        return ((Frame)parent); // parent is a Frame or null
    }

}
