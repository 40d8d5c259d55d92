/*
 * Runs a single-player card matching game as an applet: cards are dealt onto a grid of up to five
 * by five, and the player removes two touching cards of equal rank, then closes the gaps and
 * refills them from a pile. A worker thread first waits for two image sheets, cuts them into
 * faces, darkened faces and backs, and then calls playgame; later the same run method plays the
 * win animation, and mtnum tells the two roles apart. Mouse presses and releases select, remove
 * and refill cards, and each path ends in playgame, which redraws the card buffer. paint lays that
 * buffer over the fixed frame image. Static fields hold the settings read by restart, cdmove and
 * fnschk, and chngfl, read after the settings window closes, starts a new deal.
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

public class montecarlo2 extends Applet
  implements ActionListener, MouseListener, MouseMotionListener, Runnable {

  private static final long serialVersionUID = 1L;

  /**
   * Card faces are indexed by card number, so only indices 1 to 52 are filled; darkimg holds the
   * same crops from the darkened sheet and is drawn for the selected card.
   */
  Image[] cardimg = new Image[54];
  Image[] darkimg = new Image[54];

  /**
   * Back designs cut from back.gif, at most 13 of them; backnum picks the one drawn on the hand
   * pile.
   */
  static Image[] backimg = new Image[13];

  /**
   * gfix draws into imgfix, the fixed frame, and gbf draws into imgbf, the card area; paint merges
   * the two.
   */
  Graphics gfix;
  Graphics gbf;
  Image imgfix;
  Image imgbf;

  static int backnum;
  static int backmax;
  /**
   * Set to true from outside to ask for a new deal once the settings window closes.
   */
  static boolean chngfl;
  /**
   * True allows diagonal neighbours to pair, both in mouseReleased and in fnschk.
   */
  static boolean stck;
  /**
   * Compaction used by cdmove: 0 shifts rows left, 1 shifts columns up, any other value shifts
   * nothing.
   */
  static int mvck;
  /**
   * When false, fnschk always reports a move, so the "no more moves" message never shows.
   */
  static boolean msgfl;

  /**
   * start and stop only create or drop this reference.
   */
  Thread th = null;

  /**
   * Size of one card, derived in run from the sheet dimensions.
   */
  static int cdw;
  static int cdh;
  /**
   * w is the gap between columns and h the step between rows; rows overlap when h is less than
   * cdh.
   */
  int w, h;
  /**
   * bax, bay is the top-left of the grid and baxmax, baymax its bottom-right, used by the hit
   * tests.
   */
  int bax, bay;
  int baxmax, baymax;
  int tex, tey;
  /**
   * ba[row][column] holds a card number from 1 to 52 or 0 for empty; the rank is ((n - 1) % 13) +
   * 1.
   */
  int ba[][] = new int[5][5];
  /**
   * Stack of undealt cards; te[tenum - 1] is the next one to be dealt.
   */
  int te[] = new int[52];
  int chox, choy;
  /**
   * What the last press hit: 1 for the hand pile, 2 for a board card.
   */
  int prspl;
  int tate, yoko;
  /**
   * Cards not yet removed, on the board and in the hand; 0 means the game is won.
   */
  int maisuu;
  int tenum;
  /**
   * First selected card: its number, rank and cell; fstfl is set while a selection is shown.
   */
  int fstcd;
  int fstnum;
  int fstx, fsty;
  /**
   * scdcd stays 0 when the pair is not allowed, so it can never equal a rank from 1 to 13.
   */
  int scdcd;
  int scdnum;
  int scdx, scdy;
  boolean fstfl;
  /**
   * Flipped by each openwait call, so the wait text shows on every other call and blinks.
   */
  boolean dspfl;

  Image cdimg, bkimg;
  MediaTracker mt;
  /**
   * Phase: 0 loading sheets, 1 cutting cards, 2 playing, 3 to 17 during the win animation, where
   * it stays until restart sets 2 again.
   */
  int mtnum;
  /**
   * hntfl makes fnschk select the first card of the pair it finds; hntcnt counts right clicks in
   * the corner.
   */
  boolean hntfl;
  int hntcnt;

  Button trybt, setbt;

  /**
   * Press position, compared with the release to tell a click from a drag.
   */
  int dr1stx, dr1sty;

  /**
   * Offset of the card buffer inside the applet.
   */
  final int zx = 8;
  final int zy = 38;
  int allx, ally;

  Font f1 = new Font("TimesRoman", Font.BOLD, 30);
  String kans = "CONGRATULATION!";
  /**
   * Pixel width of the win text, used to center it.
   */
  int kanlen = getFontMetrics(f1).stringWidth(kans);

  public void init() {
    setLayout(null);

    // The card area leaves 8 px on each side and 61 px of height for the button row and footer.
    allx = getSize().width - 16;
    ally = getSize().height - 61;

    // 固定部分のダブルバッファ
    setBackground(new Color(208, 158, 0));
    setForeground(Color.black);
    imgfix = createImage(getSize().width, getSize().height);
    gfix = imgfix.getGraphics();

    // カード部分のダブルバッファ
    setBackground(new Color(0, 128, 0));
    setForeground(Color.black);
    imgbf = createImage(allx, ally);
    gbf = imgbf.getGraphics();

    // 開始ボタンのセット
    add(trybt = new Button("開　始"));
    trybt.setBounds(50, 10, 60, 20);

    // 設定ボタンのセット
    add(setbt = new Button("設　定"));
    setbt.setBounds(130, 10, 60, 20);
    // それぞれのアクションリスナー登録

    trybt.addActionListener(this);
    setbt.addActionListener(this);

    // MouseListenerの登録
    addMouseListener(this);
    addMouseMotionListener(this);

    // その他初期化関係
    // 待ち表示の点滅フラグ
    dspfl = true;
    // マルチスレッド表示最初のトラック
    mtnum = 0;
    // 設定の変更フラグ
    chngfl = false;
    // 裏面画像と配置のデフォルト
    backnum = 1;
    tate = 5;
    yoko = 5;
    // 斜めの組合せを許可
    stck = true;
    // 移動デフォルト
    mvck = 0;
    // ﾒｯｾｰｼﾞﾌﾗｸﾞ
    msgfl = true;

    // イメージのロード開始
    mt = new MediaTracker(this);
    cdimg = getImage(getCodeBase(), "trump.gif");
    mt.addImage(cdimg, 0);
    bkimg = getImage(getCodeBase(), "back.gif");
    mt.addImage(bkimg, 0);

    // 固定部分のみ画面表示
    dspset(gfix);

  } // init

  /**
   * trump.gif is cut as 13 rank columns by 4 suit rows, so card k = row * 13 + column + 1; row 1,
   * column 0 gives 14. Every crop is tracked under ID 1, and run waits on that ID. Then the layout
   * is computed and a game is dealt.
   */
  public void cardini() {

    mt = new MediaTracker(this);
    // The whole sheet is darkened once and cropped the same way, so darkimg[k] matches cardimg[k].
    ImageFilter filter = new DarkFilter();
    ImageProducer producer = new FilteredImageSource(cdimg.getSource(), filter);
    Image dkimg = createImage(producer);
    mt.addImage(dkimg, 1);

    int i, j, k;

    for (i = 0; i < 4; i++) {
      for (j = 0; j < 13; j++) {
        k = i * 13 + j + 1;

        cardimg[k] = createImage(new FilteredImageSource(cdimg.getSource(), new CropImageFilter(j * cdw, i * cdh, cdw, cdh)));
        darkimg[k] = createImage(new FilteredImageSource(dkimg.getSource(), new CropImageFilter(j * cdw, i * cdh, cdw, cdh)));
        mt.addImage(cardimg[k], 1);
        mt.addImage(darkimg[k], 1);
      } // for j
    } // for i

    for (i = 0; i < backmax; i++) {
      backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(), new CropImageFilter(i * cdw, 0, cdw, cdh)));
      mt.addImage(backimg[i], 1);
    } // for i

    // Column step is w + cdw; dividing by yoko - 1 and tate - 1 needs at least two columns and
    // rows. With allx 600, cdw 50 and yoko 5, w = (600 - 80 - 300 - 50) / 4 = 42.
    w = (allx - 80 - (cdw * (yoko + 1)) - 50) / (yoko - 1);
    h = (ally - 10 - cdh) / (tate - 1);

    // Centers the pile, a 50 px gap and the grid; with the numbers above, tex = (600 - 168 - 300 -
    // 50) / 2 = 41, bax = 141 and baxmax = 141 + 5 * 92 - 42 = 559.
    tex = (allx - (w * (yoko - 1)) - (cdw * 6) - 50) / 2;
    tey = (ally - (h * (tate - 1)) - cdh) / 2;

    bax = tex + cdw + 50;
    bay = tey;

    baxmax = bax + (yoko * (w + cdw)) - w;
    // The last row adds a full card height because nothing covers it.
    baymax = bay + ((tate - 1) * h) + cdh;

    // 再スタートへ
    restart();

  } // cardini()

  /**
   * Resets the game state and deals again until fnschk reports at least one move.
   */
  public void restart() {

    int i, j;

    // まず配列を消す
    for (i = 0; i < 5; i++) {
      for (j = 0; j < 5; j++) {
        ba[j][i] = 0;
      } // for j
    } // for i
    for (i = 0; i < yoko; i++) {
      for (j = 0; j < tate; j++) {
        ba[j][i] = 0;
      } // for j
    } // for i

    maisuu = 52;
    // Cards left for the hand: 52 - 25 = 27 on a five by five grid.
    tenum = maisuu - (tate * yoko);

    dspfl = true;
    chngfl = false;
    fstfl = false;
    // Phase 2 lets the win check in playgame start the animation thread.
    mtnum = 2;
    hntfl = false;
    hntcnt = 0;

    // With msgfl false, fnschk returns true, so the first deal is kept.
    do {
      cardset();
    } while (fnschk() == false);
  } // restart()

  /**
   * Shuffles 1 to 52 and deals the first tate * yoko cards row by row, the rest into te.
   */
  public void cardset() {

    int rd[] = new int[52];

    int i;
    for (i = 0; i < 52; i++) {
      rd[i] = i + 1;
    } // for i

    // Fisher-Yates: num runs from 0 to 51 - i, so step i swaps rd[i] with a random card from
    // rd[i..51].
    for (i = 0; i < 51; i++) {
      int num = (int) (Math.random() * (52 - i));
      int tmp = rd[num + i];
      rd[num + i] = rd[i];
      rd[i] = tmp;
    } // for i

    int x = 0;
    int y = 0;

    for (i = 0; i < tate * yoko; i++) {
      ba[y][x] = rd[i];
      x++;
      if (x == yoko) {
        x = 0;
        y++;
      } // if
    } // for i

    for (i = tate * yoko; i < 52; i++) {
      te[i - (tate * yoko)] = rd[i];
    } // for i

  } // cardset()

  /**
   * Copies the card buffer into the frame image at (zx, zy), then draws the whole image in one
   * call; update skips the background clear.
   */
  public void paint(Graphics g) {

    gfix.drawImage(imgbf, zx, zy, this);
    g.drawImage(imgfix, 0, 0, this);

  } // paint()

  public void update(Graphics g) {
    paint(g);
  } // update()

  /**
   * Starts the loader thread only before play begins, so starting the applet again after loading
   * does not reload.
   */
  public void start() {
    if (th == null && mtnum < 2) {
      th = new Thread(this);
      th.start();
    } // if
  } // start()

  /**
   * Drops the reference without interrupting the thread; the loops in run do not check th.
   */
  public void stop() {
    if (th != null && mtnum >= 2) {
      th = null;
    } // if
  } // stop()

  public void destroy() {
    gfix.dispose();
    gbf.dispose();
    removeMouseListener(this);
  } // destroy()

  public void run() {

    // Loading role: polls tracker ID 0 every 500 ms, calling openwait each time so the text
    // blinks; checkID with true also starts the loading.
    if (mtnum != 2) {
      dspfl = true;

      // イメージロードタイマー
      while (mt.checkID(0, true) == false) {
        openwait(gbf);
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
        }
      } // while

      // The faces sheet is 13 cards wide and 4 high; a 948 px width gives (948 + 1) / 13 = 73.
      cdw = (cdimg.getWidth(this) + 1) / 13;
      cdh = (cdimg.getHeight(this) + 1) / 4;
      // Backs lie in one row of card-width cells, capped at 13 to fit backimg.
      backmax = (bkimg.getWidth(this) + 1) / cdw;
      if (backmax > 13)
        backmax = 13;

      // Phase 1 switches the wait text to "Setting".
      mtnum = 1;
      openwait(gbf);

      cardini();

      // セットタイマー
      while (mt.checkID(1, true) == false) {
        openwait(gbf);
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
        }
      } // while

      mtnum = 2;

      // Clears th once mtnum is 2, so that the win check in playgame can start the animation
      // thread.
      stop();
      playgame(gbf);

    } else {
      int i;
      // Win role: 15 frames 150 ms apart, with mtnum going from 3 to 17 to reveal 1 to 15 letters.
      for (i = 0; i < 15; i++) {
        mtnum++;
        kansei(gbf);
        try {
          Thread.sleep(150);
        } catch (InterruptedException e) {
        }
      } // for i
      // mtnum is past 2 here, so this clears th.
      stop();
    } // if else

  } // run()

  /**
   * Pauses the calling thread for 200 ms; mouseReleased calls it after a removal, before the
   * redraw.
   */
  public void erasewait() {

    try {
      Thread.sleep(200);
    } catch (InterruptedException e) {
    }

  } // erasewait()

  /**
   * Clears the card area each call, but draws the text only on every other call.
   */
  public void openwait(Graphics g) {

    g.setColor(getBackground());
    g.fillRect(0, 0, allx, ally);
    g.setFont(new Font("TimesRoman", Font.BOLD, 26));
    g.setColor(new Color(255, 255, 0));

    if (dspfl == false) {
      dspfl = true;
    } else {
      dspfl = false;
      if (mtnum == 0) {
        g.drawString("Loading .....", (allx - 130) / 2, (ally - 120) / 2);
      } else {
        g.drawString("Setting .....", (allx - 130) / 2, (ally - 120) / 2);
      } // if else
    } // if else

    repaint();

  } // openwait()

  /**
   * Draws the first mtnum - 2 letters over the last frame without clearing it, with the font and
   * colour playgame set just before starting the thread.
   */
  public void kansei(Graphics g) {
    g.drawString(kans.substring(0, mtnum - 2), (allx - kanlen) / 2, ally / 2);
    repaint();
  } // kansei()

  /**
   * Paints the fixed frame: gold fill, black outline, a line under the buttons, title and footer,
   * and a two-tone bevel around the card area, darker on the top and left, lighter on the bottom
   * and right.
   */
  public void dspset(Graphics g) {

    g.setColor(new Color(208, 158, 0));
    g.fillRect(0, 0, getSize().width, getSize().height);

    g.setColor(Color.black);
    g.drawRect(zx - 3, zx - 3, getSize().width - 11, getSize().height - 26);

    g.drawLine(zx - 3, zx + 27, allx + 10, zx + 27);

    g.setFont(new Font("TimesRoman", Font.BOLD, 26));
    g.drawString("M O N T E C A R L O 2", allx - 485, zy - 8);

    g.setFont(new Font("TimesRoman", Font.PLAIN, 12));
    g.drawString("MONTECARLO2  Ver1.2", 15, ally + 54);
    g.drawString("Copyright (c) 2002- Sora  All rights reserved", allx - 235, ally + 54);

    g.setColor(new Color(0, 96, 0));
    g.drawLine(zx - 2, zx + 28, allx + 9, zx + 28);
    g.drawLine(zx - 2, zx + 29, allx + 8, zx + 29);
    g.drawLine(zx - 2, zx + 30, zx - 2, ally + 39);
    g.drawLine(zx - 1, zx + 30, zx - 1, ally + 38);

    g.setColor(new Color(0, 158, 0));
    g.drawLine(allx + 9, zx + 29, allx + 9, ally + 39);
    g.drawLine(allx + 8, zx + 30, allx + 8, ally + 39);
    g.drawLine(zx, ally + 38, allx + 7, ally + 38);
    g.drawLine(zx - 1, ally + 39, allx + 7, ally + 39);

  } // dspset()

  /**
   * Redraws the whole card buffer from the game state; every change of state ends here.
   */
  public void playgame(Graphics g) {

    int i, j;
    // 手持ち背面背景
    g.setColor(getBackground());
    g.fillRect(0, 0, allx, ally);

    // 枚数文字列
    g.setColor(Color.black);
    g.setFont(new Font("TimesRoman", Font.BOLD, 14));
    // tex is reset to 10, so after the first redraw the pile and its hit test sit at x = 10, while
    // bax keeps the value derived from the centered tex.
    tex = 10;
    g.drawString("残り枚数：" + maisuu, tex, tey + cdh + 30);

    // 手持ちイメージ
    int prx, pry;
    g.setColor(new Color(0, 158, 0));
    if (tenum == 0) {
      g.drawRect(tex, tey, cdw, cdh);
    } else {
      g.drawImage(backimg[backnum], tex, tey, this);
    } // if else

    // テーブル上のカード
    for (i = 0; i < tate; i++) {
      for (j = 0; j < yoko; j++) {
        prx = bax + ((w + cdw) * j);
        pry = bay + (h * i);
        if (ba[i][j] > 0) {
          g.drawImage(cardimg[ba[i][j]], prx, pry, this);
        } // if
      } // for j
    } // for i

    // The selected card is drawn again, darkened, over its normal image.
    if (fstfl == true) {
      prx = bax + ((w + cdw) * fstx);
      pry = bay + (h * fsty);
      g.drawImage(darkimg[ba[fsty][fstx]], prx, pry, this);
    } // if

    if (fnschk() == false) {
      g.setColor(Color.red);
      g.setFont(new Font("TimesRoman", Font.BOLD, 14));
      g.drawString("これ以上、", tex, tey + cdh + 50);
      g.drawString("除けません。", tex, tey + cdh + 70);
    } // if

    // In phase 2 a win starts the animation thread; after it mtnum is past 2, so later redraws
    // draw the full text directly.
    if (maisuu == 0) {
      g.setColor(Color.black);
      g.setFont(f1);
      if (mtnum == 2) {
        th = new Thread(this);
        th.start();
      } else {
        g.drawString(kans, (allx - kanlen) / 2, ally / 2);
      } // if else
    } // if

    repaint();

  } // playgame()

  /**
   * Works in card-area coordinates; the pile counts only while cards remain.
   */
  public void mousePressed(MouseEvent e) {

    int x, y;
    x = e.getX() - zx;
    y = e.getY() - zy;

    int sitenx = 0, siteny = 0;
    chox = 0;
    choy = 0;

    dr1stx = x;
    dr1sty = y;

    if (x >= tex && x <= tex + cdw && y >= tey && y <= tey + cdh && tenum > 0) {
      prspl = 1;

    } else if (x >= bax && x <= baxmax && y >= bay && y <= baymax) {

      int i;
      for (i = 0; i < yoko; i++) {
        sitenx = bax + (i * (w + cdw));
        if (x >= sitenx && x < sitenx + cdw) {
          chox = i + 1;
          break;
        } // if
      } // for i

      // Column hits use the card width, so the gaps between columns hit nothing. Rows use the step
      // h, except the last, which uses cdh: with h 40 and cdh 96, rows 0 to 3 each take 40 px and
      // row 4 takes 96.
      if (chox > 0) {
        for (i = 0; i < tate; i++) {
          siteny = bay + (i * h);
          int taka;
          if (i == tate - 1) {
            taka = cdh;
          } else {
            taka = h;
          } // if else
          if (y >= siteny && y < siteny + taka) {
            choy = i + 1;
            break;
          } // if
        } // for i
      } // if

      // Only a non-empty cell arms the press, and only then do chox and choy become 0-based; an
      // empty cell keeps them 1-based, so they cannot match the release cell.
      if (chox > 0 && choy > 0 && ba[choy - 1][chox - 1] > 0) {
        chox--;
        choy--;
        prspl = 2;
      } // if

    } // if

  } // mousePressed()

  /**
   * Acts only when the release stays within 6 px of the press on both axes, in the same region and
   * cell, but redraws in every case.
   */
  public void mouseReleased(MouseEvent e) {

    if (prspl > 0) {

      int x, y;
      x = e.getX() - zx;
      y = e.getY() - zy;

      int rlspl = 0;
      int canx = 0, cany = 0;

      if (x >= tex && x <= tex + cdw && y >= tey && y <= tey + cdh) {
        rlspl = 1;
      } else if (x >= bax && x <= baxmax && y >= bay && y <= baymax) {

        int i;
        for (i = 0; i < yoko; i++) {
          int sitenx = bax + (i * (w + cdw));
          if (x >= sitenx && x < sitenx + cdw) {
            canx = i + 1;
            break;
          } // if
        } // for i

        if (canx > 0) {
          for (i = 0; i < tate; i++) {
            int siteny = bay + (i * h);
            int taka;
            if (i == tate - 1) {
              taka = cdh;
            } else {
              taka = h;
            } // if else
            if (y >= siteny && y < siteny + taka) {
              cany = i + 1;
              break;
            } // if
          } // for i
        } // if

        if (canx > 0 && cany > 0) {
          canx--;
          cany--;
          rlspl = 2;
        } // if

      } // if

      if (Math.abs(x - dr1stx) < 7 && Math.abs(y - dr1sty) < 7 && prspl == rlspl && chox == canx && choy == cany) {
        if (rlspl == 1) { // 手持ち上での話
          fstfl = false;
          cdmove();
        } else { // テーブル上での話

          int num = ba[cany][canx];

          // The first click stores the rank: card 27 gives ((27 - 1) % 13) + 1 = 1.
          if (fstfl == false) {
            fstnum = num;
            fstcd = ((fstnum - 1) % 13) + 1;
            fstfl = true;
            fstx = chox;
            fsty = choy;
          } else {
            // 自分以外が相手
            if (fstx != canx || fsty != cany) {
              // Clicking the selected card again skips this block and only clears the selection
              // below.
              scdx = canx;
              scdy = cany;
              // Both cells must be within one step on each axis; diagonal pairs also need stck.
              if (Math.abs(fstx - canx) < 2 && Math.abs(fsty - cany) < 2) {
                boolean okfl = false;
                scdcd = 0;
                // 斜め不可なら縦横の隣のみ有効
                if (stck == false) {
                  if (fstx == canx || fsty == cany) {
                    okfl = true;
                  } // if
                } else {
                  okfl = true;
                } // if else
                if (okfl == true) {
                  scdcd = ((num - 1) % 13) + 1;
                } // if
                if (fstcd == scdcd) {
                  maisuu -= 2;
                  // 同じ数なら二枚とも除く
                  ba[fsty][fstx] = 0;
                  ba[scdy][scdx] = 0;
                  erasewait();
                } // if
              } // if
            } // if
            // The selection is cleared after any second click, matched or not.
            fstfl = false;
          } // if else
        } // if else
      } // if
      playgame(gbf);
    } // if

  } // mouseReleased

  /**
   * Uses raw applet coordinates: the strip right of the card area and above y = 10.
   */
  public void mouseClicked(MouseEvent e) {

    int x, y, p;
    x = e.getX();
    y = e.getY();
    p = e.getButton();

    // 右上隅を右クリック二回でヒント表示
    if (x > allx + 10 && y < 10 && p == MouseEvent.BUTTON3) {
      hntcnt++;
      // Needs two right clicks with no mouse move between them, since mouseMoved resets hntcnt.
      if (hntcnt == 2) {
        fstfl = false;
        fstx = 0;
        fsty = 0;
        hntcnt = 0;
        hntfl = true;
        // Sets the selection now, because playgame draws the selection before it calls fnschk
        // itself.
        fnschk();
        playgame(gbf);
      } // if
    } // if

  } // mouse clicked(e)

  /**
   * Any move cancels the click count and hint mode.
   */
  public void mouseMoved(MouseEvent e) {
    hntcnt = 0;
    hntfl = false;
  } // mouseMoved()

  public void mouseEntered(MouseEvent e) {
  } // mouseEntered()

  public void mouseExited(MouseEvent e) {
  } // mouseExited()

  public void mouseDragged(MouseEvent e) {
  } // mouseDragged()

  public void actionPerformed(ActionEvent e) {

    // 再開の場合
    if (e.getSource() == trybt) {

      // 初期化...
      restart();
      // 開始
      playgame(gbf);
    } else if (e.getSource() == setbt) {
      // The owner Frame may be null; chngfl is read right after setVisible returns.
      SetMnt2 setei = new SetMnt2(getFrame(), "設　　定　　変　　更", true);
      setei.setVisible(true);

      // 設定フレームからのレスポンス

      if (chngfl == true) {
        chngfl = false;
        restart();
        // 変更実行
        playgame(gbf);
      } // if

    } // if else

  } // actionPerformed()

  /**
   * Compacts the board, refills the gaps from the hand, then redraws. With mvck 0 the row [0, 7,
   * 0, 12, 3] becomes [7, 12, 3, 0, 0], keeping the order.
   */
  public void cdmove() {

    int i, j, k;

    switch (mvck) {
    case 1:
      for (i = 0; i < yoko; i++) {
        for (j = 0; j < tate - 1; j++) {
          if (ba[j][i] == 0) {
            for (k = j + 1; k < tate; k++) {
              if (ba[k][i] > 0) {
                ba[j][i] = ba[k][i];
                ba[k][i] = 0;
                break;
              } // if
            } // for k
          } // if
        } // for j
      } // for i
      break;
    case 0:
      for (i = 0; i < tate; i++) {
        for (j = 0; j < yoko - 1; j++) {
          if (ba[i][j] == 0) {
            for (k = j + 1; k < yoko; k++) {
              if (ba[i][k] > 0) {
                ba[i][j] = ba[i][k];
                ba[i][k] = 0;
                break;
              } // if
            } // for k
          } // if
        } // for j
      } // for i
      break;
    default:
      break;
    } // switch

    // Fills empty cells row by row, taking cards from the top of te; once te runs out, the
    // remaining gaps stay 0.
    for (i = 0; i < tate; i++) {
      for (j = 0; j < yoko; j++) {
        if (ba[i][j] == 0) {
          if (tenum > 0) {
            ba[i][j] = te[tenum - 1];
            tenum--;
          } // if
        } // if
      } // forj
    } // for i

    playgame(gbf);

  } // cdmove()

  /**
   * Returns true on the first empty cell while hand cards remain, or on the first pair of equal
   * rank among neighbours, scanning column by column.
   */
  public boolean fnschk() {

    // Column k is (dx, dy): the first four are orthogonal and the last four diagonal, so n = 4
    // keeps only the orthogonal ones.
    int dirs[][] = { { 0, 1, 0, -1, 1, 1, -1, -1 }, { -1, 0, 1, 0, -1, 1, 1, -1 } };

    int i, j;
    int num, x, y;
    int bfnum, nxnum;
    int n;

    boolean okfl = false;

    for (i = 0; i < yoko; i++) {
      for (j = 0; j < tate; j++) {
        num = ba[j][i];
        // 空きがあり手持ちが残っていれば
        if (num == 0 && tenum > 0) {
          okfl = true;
          return (okfl);
        } else {
          // For an empty cell Java gives (0 - 1) % 13 = -1, so the rank is 0, which the bfnum > 0
          // test rejects.
          bfnum = ((num - 1) % 13) + 1;
          // 周囲のループ（斜め不可なら縦横４方向）
          if (stck) {
            n = 8;
          } else {
            n = 4;
          } // if else
          for (int k = 0; k < n; k++) {
            x = i + dirs[0][k];
            y = j + dirs[1][k];
            if (x >= 0 && x < yoko && y >= 0 && y < tate) {
              nxnum = ((ba[y][x] - 1) % 13) + 1;
              if (bfnum == nxnum && bfnum > 0) {
                okfl = true;
                // ヒント表示用に記録
                if (hntfl == true) {
                  fstcd = bfnum;
                  fstfl = true;
                  fstx = i;
                  fsty = j;
                } // if
                return (okfl);
              } // if
            } // if
          } // for k
        } // if else
      } // for j

      // With msgfl false or the game won, the result is forced to true; later cells can only
      // return true.
      if (msgfl == false || maisuu == 0) {
        okfl = true;
      } // if

    } // for i

    return (okfl);

  } // fnschk()

  /**
   * Walks up the parent chain and returns null if no Frame encloses the applet.
   */
  public Frame getFrame() {
    Container parent;
    for (parent = this.getParent(); !(parent instanceof Frame) && parent != null; parent = parent.getParent())
      ;
    return (Frame) parent;
  } // getFrame()

} // class montecarlo2
