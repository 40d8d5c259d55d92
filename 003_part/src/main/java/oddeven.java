/*
 * Runs a card patience applet: 52 cards are dealt into a 3×3 grid of nine cards and a 43-card
 * face-down table pile, and the player moves cards onto eight foundation columns, four built
 * A,3,5…K and four built 2,4…Q, each in one suit. A background thread from start() waits for the
 * card sheets through a MediaTracker, cuts them into per-card images in cardini, deals through
 * restart and cardset, then draws with playgame; playgame creates that thread again for the
 * letter-by-letter win message. The mouse handlers hit-test presses, clicks and drags against the
 * layout computed in cardini, move cards through daiken, recheck the position with cardcheck and
 * redraw. Every frame is drawn into the imgbf board buffer, which paint copies onto the framed
 * imgfix buffer and then to the screen.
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
 * ====================================================
 * 　ＯＤＤ＆ＥＶＥＮ　Ｖｅｒ１．１
 * ====================================================
 * トランプ５２枚を、マークごとに奇数列（Ａ，３，５・・・Ｋ）と
 * 偶数列（２，４，６・・・Ｑ）の完成列へ順に置いて行き、
 * 全５２枚を置くことができれば、あなたの勝ちのゲーム。
 * ====================================================
 */
public class oddeven extends Applet implements ActionListener,
        MouseListener, MouseMotionListener, Runnable {
    private static final long serialVersionUID = 1L;
    // ==========================
    // 変数と定数
    // ==========================
    Font f1 = new Font("TimesRoman", Font.BOLD, 30);

    /**
     * Win message; kansei reveals its 15 characters one at a time.
     */
    String kans = "CONGRATULATION!";

    /**
     * Measured once with the applet's metrics for f1, so the message is centred at (allx - kanlen)
     * / 2 both in kansei and in the full draw in playgame.
     */
    int kanlen = getFontMetrics(f1).stringWidth(kans);

    // カード画像は大容量画像から1枚ずつ切り出して保持する

    Image[] cardimg = new Image[54]; // カード画像52枚分

    /**
     * Indexed by card code 1–52 like cardimg; the crop loop never fills index 0 or 53. Drawn
     * instead of cardimg for the card that is selected or picked by the hint.
     */
    Image[] darkimg = new Image[54]; // カード画像薄暗バージョン52枚分

    /**
     * Static and filled only up to backmax entries by cardini; backnum picks which one is drawn on
     * the table pile.
     */
    static Image[] backimg = new Image[13]; // カード裏画像13枚分

    Image cdimg; // カード画像全体の大容量画像

    Image bkimg; // カード裏全体の大容量画像

    Image dkimg; // カード画像薄暗バージョン大容量画像

    /**
     * Graphics of imgfix, the whole-applet buffer that holds the frame from dspset; paint stamps
     * the board onto it.
     */
    Graphics gfix; // 固定ダブルバッファ

    /**
     * Graphics of imgbf, the allx by ally board buffer that playgame, openwait, kansei and the
     * drag routines draw into.
     */
    Graphics gbf;

    Graphics gdr; // ドラッグ用ダブルバッファ

    Image imgfix; // 固定ダブルバッファ・イメージ

    Image imgbf;

    Image imgdr; // ドラッグ用ダブルバッファ・イメージ

    /**
     * Replaced by a fresh tracker in cardini; ID 0 holds the two loaded sheets and ID 1 the
     * filtered and cropped images.
     */
    MediaTracker mt; // イメージ取り込み用

    Thread th = null;

    /**
     * run() picks loading or the win animation by this value, start() makes a thread only while it
     * is below 2, and kansei shows mtnum - 2 letters.
     */
    int mtnum; // 演出用（0読込中、1設定中、2プレイ中、3−17クリア表示）

    /**
     * Column i of the odd foundations: [0][i] suit 0–3, [1][i] rank of the top card (0 while
     * empty), [2][i] its card code; daiken reads the first two rows and playgame draws the third.
     */
    int[][] dio = new int[3][4]; // 奇数側の完成列（[0]マーク、[1]数字、[2]カードコード）

    int[][] die = new int[3][4]; // 偶数側の完成列（[0]マーク、[1]数字、[2]カードコード）

    /**
     * Indexed [row][column]; 0 marks an empty cell. Cards leave it only for a foundation, and with
     * bafl the start card can fill an empty cell.
     */
    int[][] ba = new int[3][3]; // 客拾い3×3のカードコード

    /**
     * Stock pile with te[tenum - 1] on top. 43 slots suffice because grid cards never enter te or
     * st, so the two together never hold more than the 43 cards dealt to the table.
     */
    int[] te = new int[43]; // テーブル（山札）のカードコード

    /**
     * Waste pile with st[stnum - 1] on top; daiken removes from this end when it places a card
     * with pl 2.
     */
    int[] st = new int[43]; // スタート（めくったカード）のカードコード

    /**
     * Set in run() from the loaded sheet, read as a 13-column grid; e.g. a 935-pixel-wide sheet
     * gives (935 + 1) / 13 = 72.
     */
    static int cdw; // カード幅((cdimg.getWidth + 1) / 13)

    static int cdh; // カード高さ((cdimg.getHeight + 1) / 4)

    /**
     * Capped at 13 in run() so the crop loop in cardini stays inside backimg.
     */
    static int backmax; // カード裏の種類数(最大13)

    static int backnum; // 使用するカード裏の番号

    /**
     * Cleared by actionPerformed before the settings window opens and checked after setVisible
     * returns; a true value makes it redeal.
     */
    static boolean chngfl; // 各種設定値変更有無

    /**
     * Reset to false in cardini; read by the table click, by cardcheck and when drawing the
     * empty-table marker.
     */
    static boolean tefl; // テーブルのリセットを何度でもできるか

    static boolean bafl; // 客拾いの空欄にスタートのカードを置けるか

    /**
     * When false, cardcheck always returns true, so the red no-moves line never appears.
     */
    static boolean msgfl; // 置けるカードがないかの検査をするか

    /**
     * Goes from 0 to 1 on the single allowed recycle; playgame then draws a cross on the empty
     * table instead of a circle.
     */
    int teset; // テーブルをリセットした回数

    int w; // カードの横の間隔

    int h; // カードの縦の間隔

    int tenum; // テーブルカードの枚数

    int stnum; // スタートカードの枚数

    /**
     * Reaching 52 is the win test in playgame and cardcheck.
     */
    int dinum; // 完成カードの枚数

    Button trybt, setbt; // 開始ボタン、各種設定ボタン

    int bax, bay; // 客拾い、左上の座標

    int diox, dioy; // 奇数側の完成列、左上の座標

    int diex, diey; // 偶数側の完成列、左上の座標

    int tex, tey; // テーブル、左上の座標

    int stx, sty; // スタートカード、左上の座標

    // ドラッグ用

    int prspl; // カードの場所 1テーブル, 2スタート, 3客拾い, 4奇数側の完成列, 5偶数側の完成列

    /**
     * Set by mousePressed: column and row for a grid press, column only for a foundation press, 0
     * otherwise; mouseReleased compares them with canx and cany to tell a click.
     */
    int chox, choy; // 押したカードの配列番号

    /**
     * Selected card: bfpl 2 when a click selected the start card, bfpl 3 with column bfx and row
     * bfy when the hint picked a grid card; read only while chofl is true.
     */
    int bfx, bfy, bfpl; // 選択カード配列番号、カード場所

    // 2スタート, 3客拾い

    boolean drgst; // ドラッグ開始状態、1回目のドラッグ時に背景を作るために使う

    /**
     * Top-left of the dragged card in board coordinates, kept at the grab offset from the pointer.
     */
    int drx, dry; // ドラッグカード、xy座標表示

    int distx, disty; // 掴んだ時のカード内の位置(絶対xy座標とカード座標の引き算)

    int dr1stx, dr1sty; // 掴んだ時の座標を示し、離した時の座標と比べ、カード

    // を動かしたか動かさないか判断する

    boolean dspfl; // 読み込み時の表示の点滅用

    /**
     * Result of cardcheck after each release; false adds the red no-moves line in playgame and
     * dragimgfx.
     */
    boolean finishfl; // 置けるカードがない場合false

    /**
     * While true, mouseDragged ignores drags and the next click on the table or start pile only
     * clears it.
     */
    boolean chofl; // 選択されている場合true

    /**
     * Offset of the board buffer inside the applet; the press, release and drag handlers subtract
     * it, mouseClicked does not.
     */
    int zx, zy; // 盤面の表示位置

    /**
     * Set by two right-clicks at the hint spot; makes cardcheck select a placeable grid card.
     * mousePressed and mouseMoved clear it.
     */
    boolean hntfl; // ヒントのON/OFFフラグ

    int hntcnt; // ヒント用カウンタ

    /**
     * Board size: the applet size less 8-pixel side margins, the 38-pixel title band and a
     * 23-pixel footer.
     */
    int allx, ally; // 画面全体の大きさの設定

    // ===================================================================================
    // アプレットの初期化 //
    // ===================================================================================
    public void init() {

        setLayout(null);

        // The board buffer is placed at (8, 38), so 16 pixels of width and 38 + 23 of height are
        // left for the frame, title and footer that dspset draws.
        allx = this.getSize().width - 16;
        ally = this.getSize().height - 61;

        setBackground(new Color(208, 158, 0)); // title_color

        setForeground(Color.black);

        imgfix = createImage(this.getSize().width, this.getSize().height);
        gfix = imgfix.getGraphics(); // 固定ダブルバッファGraphics

        // This second call is the one in effect: getBackground() returns this green when the board
        // buffer is cleared, while dspset paints the gold frame with its own colour.
        this.setBackground(new Color(0, 128, 0));

        this.setForeground(Color.black);

        imgbf = createImage(allx, ally);
        gbf = imgbf.getGraphics(); // ダブルバッファGraphics

        imgdr = createImage(allx, ally); // ドラッグ動作用のダブルバッファ
        gdr = imgdr.getGraphics();

        dspfl = true;

        mtnum = 0;

        msgfl = true;

        this.add(trybt = new Button("開　始"));

        trybt.setBounds(50, 10, 60, 20);

        this.add(setbt = new Button("設　定"));

        setbt.setBounds(130, 10, 60, 20);

        trybt.addActionListener(this);

        setbt.addActionListener(this);

        addMouseListener(this);

        addMouseMotionListener(this);

        mt = new MediaTracker(this); // Mediatracker

        // Both sheets share tracker ID 0, which run() waits on before it can size the cards.
        cdimg = getImage(getCodeBase(), "trump.gif");

        mt.addImage(cdimg, 0);

        bkimg = getImage(getCodeBase(), "back.gif");

        mt.addImage(bkimg, 0);

        // Must stay below backmax, since playgame draws backimg[backnum] from the crops cardini
        // makes.
        backnum = 1;

        zx = 8;
        zy = 38;

        // The frame is drawn only here; later paints just stamp the board buffer on top of it.
        dspset(gfix);

    }

    // ===================================================================================
    // カード関連の大枠の設定 //
    // ===================================================================================
    public void cardini() {

        // A new tracker replaces the one from init, so ID 1 here covers only the derived images
        // that run() waits on next.
        mt = new MediaTracker(this); // Mediatracker

        // dkimg is the whole sheet passed through DarkFilter; its crops become darkimg under the
        // same codes as cardimg.
        ImageFilter filter = new DarkFilter();

        ImageProducer producer = new FilteredImageSource(cdimg.getSource(),
                filter);

        dkimg = createImage(producer);

        mt.addImage(dkimg, 1);

        for (int i = 0; i < 4; i++) { // 普通に表示用

            for (int j = 0; j < 13; j++) {

                // Row i of the sheet is suit i and column j is rank j + 1, so k is the card code;
                // e.g. i = 2, j = 0 gives 27, which daiken decodes back to rank 1, suit 2.
                int k = 13 * i + j + 1;

                cardimg[k] = this.createImage(new FilteredImageSource(cdimg
                        .getSource(), new CropImageFilter(j * cdw, i * cdh,
                        cdw, cdh)));

                darkimg[k] = this.createImage(new FilteredImageSource(dkimg
                        .getSource(), new CropImageFilter(j * cdw, i * cdh,
                        cdw, cdh)));

                mt.addImage(cardimg[k], 1); // cardノーマル作成

                mt.addImage(darkimg[k], 1); // カード薄暗バージョン作成
            }

        }

        // The back sheet is one row of cdw-wide designs, cut left to right.
        for (int i = 0; i < backmax; i++) { // カード裏

            backimg[i] = this.createImage(new FilteredImageSource(bkimg
                    .getSource(), new CropImageFilter(i * cdw, 0, cdw, cdh)));

            mt.addImage(backimg[i], 1);
        }

        // Nine card widths plus ten gaps fill the width; e.g. allx 734 and cdw 72 give w = (734 -
        // 648) / 10 = 8.
        w = (allx - 9 * cdw) / 10; // カードの横の間隔

        // Grid rows are cdh + h apart; h splits what is left of ally after four card heights and
        // 20 pixels into two gaps.
        h = (ally - cdh * 4 - 20) / 2; // カードの縦の間隔

        // Centres the row of eight foundations; with the numbers above diox = (734 - 648 - 64) / 2
        // = 11.
        diox = (allx - 9 * cdw - 8 * w) / 2; // almost center

        dioy = (ally - cdh * 4 - h * 2 - 10) / 2;

        // Even foundations start five slots right, leaving one empty slot after the four odd
        // columns.
        diex = diox + 5 * (cdw + w);

        diey = dioy;

        // The grid's left column is slot 3, and its top row sits 10 pixels below the foundations.
        bax = diox + 3 * (cdw + w);

        bay = dioy + cdh + 10;

        // Table pile is half a card right of diox, level with the grid's second row; the start
        // pile is one slot to its right.
        tex = diox + cdw / 2;

        tey = bay + cdh + h;

        stx = tex + cdw + w;

        sty = tey;

        // Both options return to off whenever the cards are cut, and restart deals the first game.
        tefl = false;

        bafl = false;

        restart(); // ゲームの初期化

    }

    // ===================================================================================
    // ゲームの初期化 //
    // ===================================================================================
    public void restart() {

        // Clears every slot so no card code from the last game survives; cardset then refills ba
        // and te.
        for (int i = 0; i < 3; i++) { // 客拾い、全部0にして置く
            for (int j = 0; j < 3; j++) {
                ba[j][i] = 0;
            }
        }

        for (int i = 0; i < 4; i++) { // 完成列、全部0にして置く
            for (int j = 0; j < 3; j++) {
                dio[j][i] = 0;
                die[j][i] = 0;
            }
        }

        for (int i = 0; i < 43; i++) { // テーブル、スタート、全部0にして置く
            te[i] = 0;
            st[i] = 0;
        }

        prspl = 0;

        finishfl = true; // 置けるカードがない場合false
        chofl = false; // 選択されている場合true
        hntfl = false;
        hntcnt = 0;

        // A later win starts the animation thread only while mtnum is exactly 2.
        mtnum = 2;

        // On a fresh deal tenum is 43, so cardcheck returns true and the loop ends after one deal.
        do {
            cardset(); // カードのセット
        } while (!cardcheck()); // 置けるカードがある配置になるまで配り直す

    }

    // ===================================================================================
    // カードのセット //
    // ===================================================================================
    public void cardset() {

        // Card codes 1–52, laid out as described in cardini.
        int rd[] = new int[52]; // トランプ52枚

        for (int i = 0; i < 52; i++) {

            rd[i] = i + 1; // 1-52カードコード

        }
        // Fisher–Yates shuffle: slot i swaps with a random slot from i to 51; after 51 swaps the
        // last slot holds the one card left.
        for (int i = 0; i < 51; i++) {

            int num = (int) (Math.random() * (52 - i)); // 乱数を発生させる

            int es = rd[num + i]; // 乱数のカード

            rd[num + i] = rd[i]; // チェンジ

            rd[i] = es;

        }

        int num = 0;

        // The first nine shuffled cards fill the grid row by row, and rd[9..51] go to the table
        // with rd[51] on top.
        for (int i = 0; i < 3; i++) { // 3*3の盤
            for (int j = 0; j < 3; j++) {

                ba[i][j] = rd[num];

                num++;

            }
        }

        for (int i = 0; i < 43; i++) { // 残りはテーブルへ

            te[i] = rd[i + 9];

        }

        // Counters match the deal: nothing on the foundations or start pile, 43 on the table, no
        // recycle used.
        dinum = 0; // 完成数は0

        stnum = 0;

        tenum = 43;

        teset = 0;

    }

    // ===================================================================================
    // 画面の描画 //
    // ===================================================================================
    public void paint(Graphics g) {

        // Stamps the board onto the framed buffer at (zx, zy), then shows the whole buffer in one
        // drawImage.
        gfix.drawImage(imgbf, zx, zy, this);

        g.drawImage(imgfix, 0, 0, this);

    }

    // ===================================================================================
    // 画面をクリアせずに描き直す //
    // ===================================================================================
    public void update(Graphics g) {
        // Skips the default background clear before painting, which would flash the applet between
        // frames.
        paint(g);
    }

    // ===================================================================================
    // アプレット・スレッドの開始//
    // ===================================================================================
    public void start() {

        // A thread is made only during loading (mtnum below 2); once play has begun, start() just
        // repaints.
        if (th == null && mtnum < 2) {

            th = new Thread(this);

            th.start();

        }

        repaint();

    }

    // ===================================================================================
    // アプレット・スレッドの停止//
    // ===================================================================================
    public void stop() {
        // Only drops the reference; run() checks no flag, so a thread already running still
        // finishes its loop.
        if (th != null && mtnum >= 2) {
            th = null;
        }
    }

    // ===================================================================================
    // アプレットの削除 //
    // ===================================================================================
    public void destroy() {
        gfix.dispose(); // リソースの開放
        gbf.dispose(); // リソースの開放
        gdr.dispose(); // リソースの開放
        this.removeMouseListener(this);
        this.removeMouseMotionListener(this);
    }

    // ===================================================================================
    // サブ・スレッド //
    // 画像の読み込みとカードの準備、またはクリア時の演出を行う //
    // ===================================================================================
    public void run() {

        // run() is entered with mtnum 0 from start() for loading, or with 2 from playgame for the
        // win animation.
        if (mtnum != 2) {

            dspfl = true;

            while (!mt.checkID(0, true)) { // 画像データが表示可能になるまでループ
                openwait(gbf);
                try {
                    Thread.sleep(500); // 500msec待機
                } catch (InterruptedException e) {
                }
            }

            // Sheet sizes are known only once ID 0 is loaded; the + 1 gives the same width for a
            // sheet 13 * cdw wide or one pixel narrower.
            cdw = (cdimg.getWidth(this) + 1) / 13;

            cdh = (cdimg.getHeight(this) + 1) / 4;

            // The number of back designs is how many card widths fit the back sheet, capped by the
            // 13 slots of backimg.
            backmax = (bkimg.getWidth(this) + 1) / cdw;

            if (backmax > 13) {
                backmax = 13;
            }

            openwait(gbf);

            // Switches openwait's text from Loading to Setting.
            mtnum = 1; // 設定中

            // cardini also deals through restart, which sets mtnum to 2 before the wait below;
            // openwait still shows Setting, since only mtnum 0 selects Loading.
            cardini();

            while (!mt.checkID(1, true)) { // 画像データが表示可能になるまでループ
                openwait(gbf);
                try {
                    Thread.sleep(500); // 500msec待機
                } catch (InterruptedException e) {
                }
            }

            mtnum = 2;

            // stop() only clears th, so the win in playgame can create a new thread; start() makes
            // none once mtnum is 2.
            stop();

            // Draws the first dealt board, after which the thread ends.
            playgame(gbf);

            return;

        } else if (mtnum == 2) {

            // Counts mtnum from 3 to 17, so kansei shows 1 to 15 letters, 150 ms apart; mtnum
            // stays at 17, so later playgame calls draw the full message until restart sets it
            // back to 2.
            for (int i = 0; i < 15; i++) {

                mtnum++;

                kansei(gbf);

                try {
                    Thread.sleep(150); // 150msec待機
                } catch (InterruptedException e) {
                }
            }
            stop();
        }

        return;

    }

    // ===================================================================================
    // 読み込み時の画面 //
    // ===================================================================================
    public void openwait(Graphics g) {

        // Clears the board buffer to the green background on each tick.
        g.setColor(this.getBackground());

        g.fillRect(0, 0, 734, 419);

        g.setFont(new Font("TimesRoman", Font.BOLD, 26));

        g.setColor(new Color(255, 255, 0));

        // Text is drawn on alternate calls, so with the 500 ms waits in run() the message blinks
        // once a second, starting visible.
        if (!dspfl) {
            dspfl = true;
        } else {

            dspfl = false;

            if (mtnum == 0) {

                g.drawString("Loading .....", (allx - 130) / 2, (ally - 120) / 2);

            } else {

                g.drawString("Setting .....", (allx - 130) / 2, (ally - 120) / 2);

            }
        }

        this.repaint();
    }

    // ===================================================================================
    // クリア時の画面 //
    // ===================================================================================
    public void kansei(Graphics g) {
        // Draws over the previous frame without clearing, with the font and colour playgame set
        // just before starting the thread; e.g. mtnum 5 shows CON.
        g.drawString(kans.substring(0, mtnum - 2), (allx - kanlen) / 2,
                ally / 2);
        this.repaint();
    }

    // ===================================================================================
    // 背景の画面 //
    // ===================================================================================
    public void dspset(Graphics g) {
        // Paints the gold frame, title and footer into the whole-applet buffer; the board later
        // covers the area from (8, 38) to (allx + 8, ally + 38).
        g.setColor(new Color(208, 158, 0));
        g.fillRect(0, 0, this.getSize().width, this.getSize().height);
        g.setColor(Color.black);
        g.drawRect(5, 5, this.getSize().width - 11, this.getSize().height - 26);
        g.drawLine(5, 35, allx + 10, 35);
        g.setFont(new Font("TimesRoman", Font.BOLD, 26));
        g.drawString("O   D   D   &   E   V   E   N", allx - 485, 30);
        g.setFont(new Font("TimesRoman", Font.PLAIN, 12));
        g.drawString("O d d  &  E v e n  Ver1.1", 15, ally + 54);
        g.drawString("Copyright (c) 2006- Nanashi  All rights reserved", allx - 235, ally + 54);
        // Dark green lines on the top and left and light green on the right and bottom edge the
        // board area, just outside where paint places it.
        g.setColor(new Color(0, 96, 0));
        g.drawLine(6, 36, allx + 9, 36);
        g.drawLine(6, 37, allx + 8, 37);
        g.drawLine(6, 38, 6, ally + 39);
        g.drawLine(7, 38, 7, ally + 38);

        g.setColor(new Color(0, 158, 0));
        g.drawLine(allx + 9, 37, allx + 9, ally + 39);
        g.drawLine(allx + 8, 38, allx + 8, ally + 39);
        g.drawLine(8, ally + 38, allx + 7, ally + 38);
        g.drawLine(7, ally + 39, allx + 7, ally + 39);

    }

    // ==================================================================================
    // ゲームの本編 //
    // ==================================================================================
    public void playgame(Graphics g) {

        // ここでユーザキャンバスをクリアします
        g.setColor(this.getBackground());

        g.fillRect(0, 0, 734, 419);

        g.setColor(Color.black);

        g.setFont(new Font("TimesRoman", Font.BOLD, 14));

        // Remaining count is 52 minus the cards on the foundations, drawn three slots right of the
        // grid's left column.
        g.drawString("残り枚数：" + (52 - dinum), bax + 3 * (cdw + w), bay + 20);

        g.setColor(new Color(0, 158, 0));

        if (tenum > 0) {

            g.drawImage(backimg[backnum], tex, tey, this);

        } else {

            g.setColor(new Color(0, 158, 0));

            g.drawRect(tex, tey, cdw - 1, cdh - 1);

            // Empty table marker: a circle while a recycle is still possible, a cross after the
            // single recycle; with tefl the circle shows only when the start pile has cards to
            // recycle.
            if (!tefl) {

                // リセット済みなら×、まだリセットできるなら○

                if (teset == 1) {
                    batu(g);
                } else {
                    maru(g);
                }

            } else { // 何度でもリセットできる場合

                if (stnum > 0) {
                    maru(g);
                }

            }
        }

        if (stnum > 0) {

            if (chofl && bfpl == 2) {

                g.drawImage(darkimg[st[stnum - 1]], stx, sty, this); // 選択中は薄暗く表示

            } else {

                g.drawImage(cardimg[st[stnum - 1]], stx, sty, this);

            }

        } else {
            g.drawRect(stx, sty, cdw - 1, cdh - 1);
        }

        int prx, pry;

        int i, j;

        // Foundations show only their top card from row [2]; an empty column is an outline.
        for (i = 0; i < 4; i++) {
            // 4列

            prx = diox + i * (cdw + w);

            if (dio[2][i] > 0) {

                g.drawImage(cardimg[dio[2][i]], prx, dioy, this); // 奇数側の完成列

            } else
                g.drawRect(prx, dioy, cdw - 1, cdh - 1);

            prx = diex + i * (cdw + w);

            if (die[2][i] > 0) {

                g.drawImage(cardimg[die[2][i]], prx, diey, this); // 偶数側の完成列

            } else
                g.drawRect(prx, diey, cdw - 1, cdh - 1);

        }

        for (i = 0; i < 3; i++) {
            // 客拾い3列

            prx = bax + i * (cdw + w);

            for (j = 0; j < 3; j++) {

                // ba is [row][column], so j is the row here and i the column.
                int num = ba[j][i];

                pry = bay + j * (cdh + h);

                if (num == 0) {
                    g.drawRect(prx, pry, cdw - 1, cdh - 1);
                } else {

                    if (chofl && j == bfy && i == bfx && bfpl == 3) { // 選択中は薄暗く表示

                        g.drawImage(darkimg[ba[j][i]], prx, pry, this);

                    } else {

                        g.drawImage(cardimg[ba[j][i]], prx, pry, this);

                    }
                }
            }
        }

        // finishfl comes from the last cardcheck in mouseReleased.
        if (!finishfl) {

            g.setColor(Color.red);

            g.setFont(new Font("TimesRoman", Font.BOLD, 14));

            g.drawString("これ以上、置けません。", bax + 3 * (cdw + w), bay + 50);

        }

        // On a win with mtnum 2 a thread plays the letter animation; once mtnum is above 2 the
        // message is drawn in full on each redraw.
        if (dinum == 52) { // 52枚全部置けたら・・・勝ち

            g.setColor(Color.black);

            g.setFont(f1);

            if (mtnum == 2) {
                th = new Thread(this);
                th.start();
            } else {
                g.drawString(kans, (allx - kanlen) / 2, ally / 2);
            }

            // Keeps the no-moves line off once all cards are placed.
            finishfl = true;

        }

        this.repaint();

    }

    // -----------------------------------------------------------------------------------
    // テーブルをもうリセットできないときの×印
    // -----------------------------------------------------------------------------------
    public void batu(Graphics g) {
        g.setColor(Color.red);

        // The cross fits a square of side cdw - 20 centred on the card: e.g. cdw 72 and cdh 97
        // give y from tey + 22 to tey + 74 and x from tex + 10 to tex + 62 once the 6-pixel
        // thickening is added.
        int xx1 = tex + 10;

        int yy1 = tey + 10 + cdh / 2 - cdw / 2;

        int xx2 = tex + cdw - 16;

        int yy2 = tey + cdh / 2 + cdw / 2 - 10;

        // Seven lines, each shifted one pixel right, make each stroke 7 pixels thick.
        g.drawLine(xx1, yy1, xx2, yy2);

        g.drawLine(xx1 + 1, yy1, xx2 + 1, yy2);

        g.drawLine(xx1 + 2, yy1, xx2 + 2, yy2);

        g.drawLine(xx1 + 3, yy1, xx2 + 3, yy2);

        g.drawLine(xx1 + 4, yy1, xx2 + 4, yy2);

        g.drawLine(xx1 + 5, yy1, xx2 + 5, yy2);

        g.drawLine(xx1 + 6, yy1, xx2 + 6, yy2);

        g.drawLine(xx1, yy2, xx2, yy1);

        g.drawLine(xx1 + 1, yy2, xx2 + 1, yy1);

        g.drawLine(xx1 + 2, yy2, xx2 + 2, yy1);

        g.drawLine(xx1 + 3, yy2, xx2 + 3, yy1);

        g.drawLine(xx1 + 4, yy2, xx2 + 4, yy1);

        g.drawLine(xx1 + 5, yy2, xx2 + 5, yy1);

        g.drawLine(xx1 + 6, yy2, xx2 + 6, yy1);

        // Restores the outline green, which the next drawRect calls in the caller use.
        g.setColor(new Color(0, 158, 0));

    }

    public void maru(Graphics g) {

        // テーブルをリセットできるときの○印

        g.setColor(new Color(0, 255, 0));

        // Outer disc of diameter cdw - 20 at the cross's top-left, then a disc 10 pixels smaller
        // inset by 5 in the board green, leaving a 5-pixel ring.
        g.fillOval(tex + 10, tey + 10 + cdh / 2 - cdw / 2, cdw - 20, cdw - 20);

        g.setColor(new Color(0, 128, 0));

        g.fillOval(tex + 15, tey + 15 + cdh / 2 - cdw / 2, cdw - 30, cdw - 30);

        g.setColor(new Color(0, 158, 0));

    }

    // ドラッグ用背景の文字部分
    public void dragimgfx(Graphics g) {

        // First layer of the drag background in imgdr: cleared area, remaining count and no-moves
        // line; mouseDragged then adds the cards.
        g.setColor(this.getBackground());
        g.fillRect(0, 0, 734, 419);

        g.setColor(Color.black);

        g.setFont(new Font("TimesRoman", Font.BOLD, 14));

        g.drawString("残り枚数：" + (52 - dinum), bax + 3 * (cdw + w), bay + 20);

        if (!finishfl) {

            g.setColor(Color.red);
            g.setFont(new Font("TimesRoman", Font.BOLD, 14));
            g.drawString("これ以上、置けません。", bax + 3 * (cdw + w), bay + 50);

        }

    }

    // スタートのカードをドラッグするときの背景（一つ下のカードを表示）
    public void dragimgst(Graphics g) {

        // Cards are drawn without selection shading because a drag happens only while nothing is
        // selected.
        g.setColor(new Color(0, 158, 0));

        if (tenum > 0) {

            g.drawImage(backimg[backnum], tex, tey, this);

        } else {

            g.setColor(new Color(0, 158, 0));

            g.drawRect(tex, tey, cdw - 1, cdh - 1);

            if (!tefl) {

                // リセット済みなら×、まだリセットできるなら○

                if (teset == 1) {
                    batu(g);
                } else {
                    maru(g);
                }

            } else { // 何度でもリセットできる場合

                if (stnum > 0) {
                    maru(g);
                }

            }
        }

        // With the start card lifted, the pile shows the card beneath it, st[stnum - 2], or an
        // outline when it was the only one.
        if (stnum > 1) {

            g.drawImage(cardimg[st[stnum - 2]], stx, sty, this);

        } else {
            g.drawRect(stx, sty, cdw - 1, cdh - 1);
        }

        int prx, pry;

        int i, j;

        for (i = 0; i < 4; i++) {

            prx = diox + i * (cdw + w);

            if (dio[2][i] > 0) {

                g.drawImage(cardimg[dio[2][i]], prx, dioy, this); // 奇数側の完成列

            } else
                g.drawRect(prx, dioy, cdw - 1, cdh - 1);

            prx = diex + i * (cdw + w);

            if (die[2][i] > 0) {

                g.drawImage(cardimg[die[2][i]], prx, diey, this); // 偶数側の完成列

            } else
                g.drawRect(prx, diey, cdw - 1, cdh - 1);

        }

        for (i = 0; i < 3; i++) {

            prx = bax + i * (cdw + w);

            for (j = 0; j < 3; j++) {

                int num = ba[j][i];

                pry = bay + j * (cdh + h);

                if (num == 0) {
                    g.drawRect(prx, pry, cdw - 1, cdh - 1);
                } else {

                    g.drawImage(cardimg[ba[j][i]], prx, pry, this);
                }
            }
        }

    }

    // 客拾いのカードをドラッグするときの背景
    public void dragimgba(Graphics g) {

        // Same board as the start version, but the start pile shows its top card and the grabbed
        // grid cell is drawn empty.
        g.setColor(new Color(0, 158, 0));

        if (tenum > 0) {
            g.drawImage(backimg[backnum], tex, tey, this);
        } else {

            g.setColor(new Color(0, 158, 0));

            g.drawRect(tex, tey, cdw - 1, cdh - 1);

            if (!tefl) {

                // リセット済みなら×、まだリセットできるなら○

                if (teset == 1) {
                    batu(g);
                } else {
                    maru(g);
                }

            } else { // 何度でもリセットできる場合

                if (stnum > 0) {
                    maru(g);
                }

            }
        }

        if (stnum > 0) {

            g.drawImage(cardimg[st[stnum - 1]], stx, sty, this);

        } else {
            g.drawRect(stx, sty, cdw - 1, cdh - 1);
        }

        int prx, pry;

        int i, j;

        for (i = 0; i < 4; i++) {

            prx = diox + i * (cdw + w);

            if (dio[2][i] > 0) {

                g.drawImage(cardimg[dio[2][i]], prx, dioy, this); // 奇数側の完成列

            } else
                g.drawRect(prx, dioy, cdw - 1, cdh - 1);

            prx = diex + i * (cdw + w);

            if (die[2][i] > 0) {

                g.drawImage(cardimg[die[2][i]], prx, diey, this); // 偶数側の完成列

            } else
                g.drawRect(prx, diey, cdw - 1, cdh - 1);

        }

        for (i = 0; i < 3; i++) {

            prx = bax + i * (cdw + w);

            for (j = 0; j < 3; j++) {

                int num = ba[j][i];

                pry = bay + j * (cdh + h);

                if (num == 0) {

                    g.drawRect(prx, pry, cdw - 1, cdh - 1);

                } else {

                    if (prspl == 3 && j == choy && i == chox) { // ドラッグ中のカードの元の位置は枠だけ

                        g.drawRect(prx, pry, cdw - 1, cdh - 1);

                    } else {

                        g.drawImage(cardimg[ba[j][i]], prx, pry, this);

                    }
                }
            }
        }

    }

    /**
     * Each drag event rebuilds the board buffer from the saved background and draws the start card
     * at the pointer; reads st[stnum - 1], so mouseDragged calls it only when stnum is positive.
     */
    public void dragamest(Graphics g) {
        g.drawImage(imgdr, 0, 0, this);

        g.drawImage(cardimg[st[stnum - 1]], drx, dry, this);
    }

    /**
     * Same for the grid card at row choy, column chox.
     */
    public void dragameba(Graphics g) {
        g.drawImage(imgdr, 0, 0, this);

        g.drawImage(cardimg[ba[choy][chox]], drx, dry, this);

    }

    // ================================================================
    // ボタン等のアクションメソッド //
    // ================================================================
    public void actionPerformed(ActionEvent e) { // ACTION

        if (e.getSource() == trybt) { // 開始ボタン

            // Deals a new game and redraws it.
            restart();

            playgame(gbf);
        } else if (e.getSource() == setbt) { // 設定ボタン

            chngfl = false;

            SetOev setei;

            // The owner frame comes from walking up the containers and is null when none encloses
            // the applet.
            setei = new SetOev(getFrame(), "設　　定　　変　　更", true);

            setei.setVisible(true);

            // Only a true chngfl redeals, so changed settings take effect on a fresh game.
            if (chngfl) {

                chngfl = false;

                restart();

                playgame(gbf); // 設定変更後、playgame再表示

            }
        }

        repaint();
    }

    // ================================================================
    // マウスイベントの処理をここに記述 //
    // ================================================================
    public void mousePressed(MouseEvent e) {

        // Board coordinates, because the board buffer is drawn at (zx, zy).
        int x = e.getX() - zx; // 座標位置

        int y = e.getY() - zy;

        int sitenx, siteny;

        // 1回目のポイント座標をとる

        drgst = true;

        hntfl = false; // ヒントは次のクリックで解く

        sitenx = 0;

        siteny = 0;

        // Each press starts with no source; a press on a gap or off the piles leaves prspl 0,
        // which the release and drag handlers ignore.
        prspl = 0;

        chox = 0;

        choy = 0;

        // Press point kept so mouseReleased can tell a click from a drag.
        dr1stx = x;

        dr1sty = y;

        if (x >= tex && x < tex + cdw && y >= tey && y < tey + cdh) { // table

            prspl = 1;

        } else if (x >= stx && x < stx + cdw && y >= sty && y < sty + cdh) { // スタート

            prspl = 2;

            // Grab offset inside the card, so mouseDragged keeps the card under the same point of
            // the pointer.
            distx = x - stx;

            disty = y - sty;

        } else if (x >= diox && x < diox + 4 * cdw + 3 * w && y >= dioy
                && y < dioy + cdh) {

            // The row bounds include the gaps; this loop leaves prspl 0 when the press falls
            // between two columns.
            for (int i = 0; i < 4; i++) {

                sitenx = diox + i * (cdw + w);

                if (x >= sitenx && x < sitenx + cdw) {

                    chox = i;

                    prspl = 4;

                    break;

                }
            }

        } else if (x >= diex && x < diex + 4 * cdw + 3 * w && y >= diey
                && y < diey + cdh) {

            for (int i = 0; i < 4; i++) {

                sitenx = diex + i * (cdw + w);

                if (x >= sitenx && x < sitenx + cdw) {

                    chox = i;

                    prspl = 5;

                    break;
                }
            }

        } else { // 客拾いのx位置を示す

            // Grid search finds the column, then the row; distx and disty are set only for the
            // start pile and grid, the two sources that can be dragged.
            find: for (int i = 0; i < 3; i++) {

                sitenx = bax + i * (cdw + w);

                if (x >= sitenx && x < sitenx + cdw) {

                    for (int j = 0; j < 3; j++) {

                        siteny = bay + j * (cdh + h);

                        if (y >= siteny && y < siteny + cdh) {

                            prspl = 3;

                            chox = i;

                            choy = j;

                            distx = x - sitenx;

                            disty = y - siteny;

                            break find;

                        }
                    }
                }
            }
        }

    }

    public void mouseReleased(MouseEvent e) {

        int x = e.getX() - zx; // 座標位置

        int y = e.getY() - zy;

        int sitenx, siteny;

        // 離したpoint座標をとる

        int i, j, rlspl;

        int num;

        // Same hit test as mousePressed, but the result goes to rlspl, canx and cany.
        rlspl = 0;

        int canx = 0;
        int cany = 0;

        if (x >= tex && x < tex + cdw && y >= tey && y < tey + cdh) { // table

            rlspl = 1;

        } else if (x >= stx && x < stx + cdw && y >= sty && y < sty + cdh) { // スタート

            rlspl = 2;

        } else if (x >= diox && x < diox + 4 * cdw + 3 * w && y >= dioy
                && y < dioy + cdh) {

            for (int p = 0; p < 4; p++) {

                sitenx = diox + p * (cdw + w);

                if (x >= sitenx && x < sitenx + cdw) {
                    rlspl = 4;
                    canx = p;
                    break;
                }
            }

        } else if (x >= diex && x < diex + 4 * cdw + 3 * w && y >= diey
                && y < diey + cdh) {

            for (int q = 0; q < 4; q++) {

                sitenx = diex + q * (cdw + w);

                if (x >= sitenx && x < sitenx + cdw) {
                    rlspl = 5;
                    canx = q;
                    break;
                }
            }

        } else { // 客拾いのx位置を示す

            find: for (i = 0; i < 3; i++) {

                sitenx = bax + i * (cdw + w);

                if (x >= sitenx && x < sitenx + cdw) {

                    for (j = 0; j < 3; j++) {

                        siteny = bay + j * (cdh + h);

                        if (y >= siteny && y < siteny + cdh) {

                            rlspl = 3;
                            canx = i;
                            cany = j;

                            break find;
                        }
                    }

                }
            }
        }

        int cxs;

        int cys;

        int tnum;

        cxs = Math.abs(x - dr1stx); // 押した位置と離した位置のxの差

        cys = Math.abs(y - dr1sty); // 押した位置と離した位置のyの差

        // A click needs under 7 pixels of movement on both axes, a press on some pile, and
        // matching column and row indices; e.g. a press on grid column 1 row 0 released 3 pixels
        // away in the same cell is a click.
        if (cxs < 7 && cys < 7 && prspl > 0 && chox == canx && choy == cany) {
            // 動かしていないのでクリックとして扱う

            switch (rlspl) {

            case 1: // テーブル

                // With a card selected, a table click only cancels the selection.
                if (!chofl) {

                    if (tenum > 0) { // テーブルから1枚めくる

                        tenum--;

                        st[stnum] = te[tenum]; // スタート

                        stnum++;

                        te[tenum] = 0; // テーブル

                    } else {

                        if (tefl) { // 何度でもリセットできる

                            // Recycle: st[0], the first card flipped, goes to the top te[stnum -
                            // 1], so the next pass flips in the same order; e.g. stnum 3 puts
                            // st[0], st[1], st[2] into te[2], te[1], te[0].
                            for (i = 0; i < stnum; i++) {
                                te[stnum - i - 1] = st[i];
                                st[i] = 0;
                            }

                            tenum = stnum;

                            stnum = 0;

                        } else {

                            // Without tefl only one recycle is allowed; later clicks on the empty
                            // table do nothing.
                            if (teset < 1) {

                                teset++; // リセットは1回だけ

                                for (i = 0; i < stnum; i++) {
                                    te[stnum - i - 1] = st[i];
                                    st[i] = 0;
                                }

                                tenum = stnum;

                                stnum = 0;

                            }
                        }

                    }

                } else {
                    chofl = false;
                }

                break;

            case 2: // スタート

                if (!chofl) {

                    if (stnum > 0) {

                        num = st[stnum - 1];

                        // A click first tries to move the start card to any fitting foundation;
                        // only if none fits is it selected, after which a click on an empty grid
                        // cell can take it.
                        if (!daiken(num, 2, 2, 0, 0, true)) {

                            // 置けなければ選択する

                            chofl = true;

                            bfpl = 2;

                        }

                    } else if (tenum > 0) {
                        tenum--;

                        st[stnum] = te[tenum]; // スタート

                        stnum++;

                        te[tenum] = 0; // テーブル

                    }

                } else {
                    chofl = false;
                }
                break;

            case 3: // 客拾い

                num = ba[cany][canx];

                if (num > 0) {

                    // A grid click moves the card to the first fitting foundation, odd columns
                    // before even; a card that fits nowhere stays put.
                    if (!chofl && num > 0) {

                        daiken(num, 3, canx, cany, 0, true);

                    }

                } else { // 客拾いの空欄にカードを置こうとしている

                    // An empty cell accepts only the selected start card, and only with bafl on.
                    if (chofl && bafl && bfpl == 2 && stnum > 0) {

                        stnum--;

                        ba[cany][canx] = st[stnum];

                        st[stnum] = 0;

                    }

                }

                // Any grid click ends the selection, whether or not a card moved.
                chofl = false;

                break;

            }

        } else {
            // Drag: the source comes from the press (prspl), the target from the release (rlspl);
            // a drop anywhere else moves nothing and the redraw puts the card back at home.
            if (prspl > 0) {
                switch (rlspl) {

                case 3: // 客拾い
                    if (prspl == 2 && bafl) { // 客拾いの空欄にスタートのカードを置く

                        if (ba[cany][canx] == 0 && stnum > 0) {

                            stnum--;

                            ba[cany][canx] = st[stnum];

                            st[stnum] = 0;

                        }

                    }
                    break;

                case 4: // 奇数側の完成列

                    switch (prspl) {

                    case 2: // スタート

                        if (stnum > 0) {
                            tnum = st[stnum - 1];
                            // daiken numbers odd columns 1–4 and even 5–8, hence canx + 1 here and
                            // canx + 5 below.
                            daiken(tnum, 2, 2, 0, canx + 1, true);
                        }
                        break;

                    case 3: // 客拾い

                        if (ba[choy][chox] > 0) {

                            tnum = ba[choy][chox];

                            // The source cell comes from the press (chox, choy), not from the
                            // release position.
                            daiken(tnum, 3, chox, choy, canx + 1, true);

                        }
                        break;
                    }
                    break;

                case 5: // 偶数側の完成列

                    switch (prspl) {

                    case 2: // スタート

                        if (stnum > 0) {
                            tnum = st[stnum - 1];
                            daiken(tnum, 2, 2, 0, canx + 5, true);
                        }
                        break;

                    case 3: // 客拾い

                        if (ba[choy][chox] > 0) {

                            tnum = ba[choy][chox];

                            daiken(tnum, 3, chox, choy, canx + 5, true);

                        }
                        break;
                    }
                    break;
                }
                // Rearms the background build for the next drag and drops any selection.
                drgst = true;
                chofl = false;
            }
        }

        // Each release rechecks for moves, so the red message appears or vanishes with the redraw
        // below.
        finishfl = cardcheck();

        playgame(gbf);

        repaint();
    }

    public void mouseClicked(MouseEvent e) {

        // Raw applet coordinates, zx and zy not subtracted: the hint spot is x above 720 in the
        // top 10 pixels.
        int x = e.getX();

        int y = e.getY();

        int p = e.getButton();

        if (x > 720 && y < 10) {

            if (p == 3) { // マウスの右ボタンは「3」、左ボタンは「1」、真ん中は「2」。

                // Two right-clicks there with no mouse move between (mouseMoved resets hntcnt)
                // turn on the hint; cardcheck then selects a fitting grid card, which playgame
                // draws shaded.
                hntcnt++;

                if (hntcnt == 2) {

                    hntcnt = 0;

                    hntfl = true;

                    cardcheck();

                    playgame(gbf);
                }

            }
        }

    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    public void mouseMoved(MouseEvent e) {

        // Any plain move cancels a half-entered hint gesture and the hint on show.
        hntcnt = 0;

        hntfl = false;
    }

    public void mouseDragged(MouseEvent e) {

        // Drags are ignored while a card is selected; presses on the table or a foundation have no
        // case below, so nothing moves.
        if (prspl > 0 && !chofl) {

            drx = e.getX() - zx - distx; // 座標位置

            dry = e.getY() - zy - disty;

            // The background is built once per drag, on the first move after the press; later
            // moves only copy imgdr and draw the card.
            if (drgst) {

                drgst = false;

                dragimgfx(gdr);

                switch (prspl) {

                case 2:

                    if (stnum > 0) {

                        dragimgst(gdr); // イメージの作成
                    }

                    break;

                case 3:

                    if (ba[choy][chox] > 0) {

                        dragimgba(gdr); // イメージの作成
                    }
                    break;
                }
            }

            switch (prspl) {

            case 2: // スタート

                if (stnum > 0) {

                    dragamest(gbf);
                }

                break;

            case 3: // 客拾い

                if (ba[choy][chox] > 0) {

                    dragameba(gbf);

                }
                break;
            }

            repaint();
        }

    }

    // ===================================================================================
    // 完成列に置けるかの判定 //
    // num:カードコード、pl:カードの場所(2スタート、3客拾い)、xx,yy:客拾いの配列番号 //
    // dx:置く列(0は置ける列を探す、1−4奇数側、5−8偶数側)、ff:trueなら実際に置く //
    // ===================================================================================
    public boolean daiken(int num, int pl, int xx, int yy, int dx, boolean ff) {

        // Card code decoded as in cardini: e.g. 20 gives rank 19 % 13 + 1 = 7 and suit 19 / 13 =
        // 1.
        int ncd = (num - 1) % 13 + 1; // 数字

        int nst = (num - 1) / 13; // マーク

        boolean sfl = false;

        int xd = 0;

        if (dx == 0) {

            int i;

            // Auto search (dx 0) scans odd columns before even and takes the first that fits: an
            // empty column takes an A (odd) or a 2 (even) of any suit; otherwise the card must
            // match the suit and be two ranks higher, e.g. suit 1's 7 on a column topped by suit
            // 1's 5.
            for (i = 0; i < 4; i++) { // 奇数側はＡから2つ飛び

                int bst = dio[0][i];

                int bcd = dio[1][i];

                if (bcd == 0) {
                    if (ncd == 1) {
                        sfl = true;
                        xd = i + 1;
                        break;
                    }
                } else if (bcd + 2 == ncd && bst == nst) {
                    sfl = true;
                    xd = i + 1;
                    break;
                }
            }

            if (!sfl) {

                for (i = 0; i < 4; i++) { // 偶数側は2から2つ飛び

                    int bst = die[0][i];

                    int bcd = die[1][i];

                    if (bcd == 0) {
                        if (ncd == 2) {
                            sfl = true;
                            xd = i + 5;
                            break;
                        }
                    } else if (bcd + 2 == ncd && bst == nst) {
                        sfl = true;
                        xd = i + 5;
                        break;
                    }
                }
            }

        } else if (dx > 4) { // 偶数側の指定列

            // dx 5–8 names even column dx - 5; dx 1–4 names odd column dx - 1.
            int bst = die[0][dx - 5];

            int bcd = die[1][dx - 5];

            if (bcd == 0) {
                if (ncd == 2) {
                    sfl = true;
                    xd = dx;
                }
            } else if (bcd + 2 == ncd && bst == nst) {
                sfl = true;
                xd = dx;
            }

        } else { // 奇数側の指定列

            int bst = dio[0][dx - 1];

            int bcd = dio[1][dx - 1];

            if (bcd == 0) {
                if (ncd == 1) {
                    sfl = true;
                    xd = dx;
                }
            } else if (bcd + 2 == ncd && bst == nst) {
                sfl = true;
                xd = dx;
            }
        }

        // With ff false this is only a test and nothing changes, which cardcheck relies on.
        if (sfl && ff) { // 完成列に置いて、元の場所から取り除く

            dinum++;

            if (xd < 5) {
                dio[0][xd - 1] = nst;
                dio[1][xd - 1] = ncd;
                dio[2][xd - 1] = num;
            } else {
                die[0][xd - 5] = nst;
                die[1][xd - 5] = ncd;
                die[2][xd - 5] = num;
            }

            switch (pl) {

            // Removal from the start pile takes its top card, so callers pass num as st[stnum -
            // 1].
            case 2: // スタート

                stnum--;

                st[stnum] = 0;

                break;

            case 3: // 客拾い

                ba[yy][xx] = 0;

                break;
            }
        }

        // True when the card fits, whether or not it was moved.
        return sfl;
    }

    // ===================================================================================
    // まだ置けるカードがあるかの検査（無ければfalse） //
    // ===================================================================================
    public boolean cardcheck() {

        // Returns false only when msgfl is on, fewer than 52 cards are placed, and no flip,
        // recycle, start card or grid card gives a move.
        boolean chkfl = false;

        // With table cards left a flip is possible; with an empty table, tefl or an unused recycle
        // counts as a move, and so does a start card that fits a foundation.
        if (msgfl && tenum <= 0) {

            if (tefl) {

                chkfl = true;

            } else if (stnum > 0) {

                if (daiken(st[stnum - 1], 2, 0, 0, 0, false)) {
                    chkfl = true;
                }

                if (teset == 0) { // まだリセットできる
                    chkfl = true;
                }
            }

        } else {
            chkfl = true;
        }

        // The grid is scanned when no move has been found yet or a hint is wanted; in hint mode
        // the first fitting card, scanned column by column, becomes the selection.
        if (!chkfl || hntfl) {

            scan: for (int i = 0; i < 3; i++) {

                for (int j = 0; j < 3; j++) {

                    int bfnum = ba[j][i];

                    if (ba[j][i] != 0) {

                        if (daiken(bfnum, 3, 0, 0, 0, false)) {
                            if (hntfl) { // ヒント：置けるカードを選択表示する
                                bfx = i;
                                bfy = j;
                                bfpl = 3;
                                chofl = true;
                            }
                            chkfl = true;
                            break scan;
                        }

                    } else if (bafl) { // 空欄に置ける

                        // An empty cell counts as a move when bafl lets the start card go there.
                        chkfl = true;
                        if (!hntfl) { // ヒント中は置けるカードを探し続ける
                            break scan;
                        }
                    }
                }
            }
        }

        // With msgfl off or all 52 placed, a move is always reported, which keeps the no-moves
        // line away.
        if (!msgfl || dinum == 52) {
            chkfl = true;
        }

        return chkfl;
    }

    // ===================================================================================
    // アプレットを含むFrameを探す //
    // ===================================================================================
    public Frame getFrame() {

        Container parent = getParent();

        // Walks up the container chain until it finds a Frame or reaches the top, where parent
        // becomes null.
        while (!(parent instanceof Frame) && parent != null) {
            parent = parent.getParent();
        }

        return (Frame) parent;
    }
}
