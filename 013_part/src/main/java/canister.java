/*
 * Runs a solitaire card game as an applet: 52 cards are dealt into eight columns and must all
 * reach four foundation piles, each built up in one suit from the starting rank. A thread started
 * by start() loads the card and back sheets, cuts them into single-card images and draws the first
 * deal. After that, mouse handlers change the shared arrays ba, op, sq and di and call playgame to
 * redraw the offscreen image gbf, which paint copies to the screen. Static rule fields decide what
 * may go on an empty column, which suits may stack and how much of a run may move, and cardcheck
 * uses them to tell whether any move is left. The same thread is started again to spell out the
 * winning message letter by letter.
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

public class canister extends Applet
	implements ActionListener, MouseListener, MouseMotionListener, Runnable {
	private static final long serialVersionUID = 1L;

/**
 * Indexed by card number 1 to 52, where suit is (n - 1) / 13 and rank is (n - 1) % 13 + 1; slots 0
 * and 53 stay unused.
 */
Image[] cardimg = new Image[54];
Image[] darkimg = new Image[54];
static Image[] backimg = new Image[13];
Image cdimg, bkimg;

Graphics gfix, gbf, gdr;
Image imgfix, imgbf, imgdr;
MediaTracker mt;
Thread th = null;
/**
 * Load and display stage: 0 while the sheets load, 1 while single cards are cut, 2 once ready,
 * then 3 to 17 during the winning animation, where mtnum - 2 letters are shown.
 */
int mtnum;

/**
 * Per foundation i: di[0][i] is the suit, di[1][i] the top rank (0 when empty) and di[2][i] the
 * top card number drawn on screen.
 */
int[][] di = new int[3][4];
/**
 * ba[0][c] holds the card count of column c and ba[1..30][c] its cards from top to bottom, 0
 * meaning no card; moves refuse to push a column past 30.
 */
int[][] ba = new int[31][8];
/**
 * Row where the ordered run ending at the bottom card of each column begins, as computed by
 * sqncheck; 0 for an empty column.
 */
int[] sq = new int[8];
/**
 * Row of the first face-up card in each column; rows above it are drawn as card backs and are
 * skipped by hit tests.
 */
int[] op = new int[8];
static int cdw, cdh;
int w, h, dinum;
static int backmax, backnum;
Button trybt, setbt;
/**
 * prspl records what the last press hit: 0 nothing, 1 a column (chox, choy), 2 a foundation
 * (chox); difst is the rank a foundation must start with.
 */
int bax, bay, dix, diy, disth, dsh, dspm = 21, chox, choy, prspl, difst;
/**
 * bfx, bfy and bfpl hold the click-to-click selection (column, first row, area), while drx and dry
 * place the dragged cards under the cursor less the grab offset distx, disty.
 */
int drx, dry, distx, disty, dr1stx, dr1sty, bfx, bfy, bfpl, hntcnt;
boolean chofl, drgst, dspfl, finishfl, hntfl;
static boolean chngfl, dpfl, msgfl;
static int bafl, sqfl, stfl;
/**
 * Offset of the play area inside the applet; mouse coordinates are shifted by it before any hit
 * test.
 */
final int zx = 8, zy = 38;
int allx, ally;
Font f1 = new Font("TimesRoman", Font.BOLD, 30);
String kans = "CONGRATULATION!";
/**
 * Width of the winning text in f1, used to center it horizontally.
 */
int kanlen = getFontMetrics(f1).stringWidth(kans);

/**
 * Sizes the play area to the applet less its frame margins, creates three offscreen buffers (whole
 * applet, board, drag backdrop), adds the two buttons and queues both image sheets under
 * MediaTracker ID 0; loading itself waits for the thread started in start().
 */
public void init(){
	setLayout(null);
	allx = getSize().width - 16;
	ally = getSize().height - 61;

	setBackground(new Color(208, 158, 0));
	setForeground(Color.black);
	imgfix = createImage(getSize().width, getSize().height);
	gfix = imgfix.getGraphics();
	// The green background set here is what openwait, playgame and dragimgba read back through
	// getBackground() to clear the board.
	setBackground(new Color(0, 128, 0));
	setForeground(Color.black);
	imgbf = createImage(allx, ally);
	gbf = imgbf.getGraphics();
	imgdr = createImage(allx, ally);
	gdr = imgdr.getGraphics();

	add(trybt = new Button("開　始"));
	trybt.setBounds(50, 10, 60, 20);
	add(setbt = new Button("設　定"));
	setbt.setBounds(130, 10, 60, 20);
	trybt.addActionListener(this);
	setbt.addActionListener(this);
	addMouseListener(this);
	addMouseMotionListener(this);

	dspfl = true;
	mtnum = 0;
	mt = new MediaTracker(this);

	cdimg = getImage(getCodeBase(), "trump.gif");
	mt.addImage(cdimg, 0);

	bkimg = getImage(getCodeBase(), "back.gif");
	mt.addImage(bkimg, 0);

	// Default rules: any card may fill an empty column (bafl 2), any suit may stack (stfl 3), runs
	// move whole from their start (sqfl 1) and the no-move warning is shown.
	backnum = 1;
	dpfl = true;     // 初期表示モード    true:全て表 false:全て裏
	bafl = 2;
	stfl = 3;
	sqfl = 1;
	msgfl = true;

	dspset(gfix);
	}

  /**
   * Needs cdw, cdh and backmax set by run; queues every cut image under ID 1 on a new tracker,
   * which run then waits on.
   */
  public void cardini(){
	int i, j, k;
	mt = new MediaTracker(this);

	ImageFilter filter = new DarkFilter();
	ImageProducer producer = new FilteredImageSource(cdimg.getSource(),filter);
	Image dkimg = createImage(producer);  // 暗くしたカードイメージ
	mt.addImage(dkimg, 1);

	for(i = 0; i < 4; i++){
		for(j = 0; j < 13; j++){
			// Card k is cut from column j, row i of the sheet, so row i holds suit i; e.g. i = 1,
			// j = 0 gives card 14.
			k = i * 13 + j + 1;
			cardimg[k] = createImage(new FilteredImageSource(cdimg.getSource(),
					new CropImageFilter(j * cdw, i * cdh, cdw, cdh)));
			darkimg[k] = createImage(new FilteredImageSource(dkimg.getSource(),
					new CropImageFilter(j * cdw, i * cdh, cdw, cdh)));
			mt.addImage(cardimg[k], 1);
			mt.addImage(darkimg[k], 1);
			}
		}
	// backmax is capped at 13 in run, so the cut never overruns backimg.
	for(i = 0; i < backmax; i++){
		backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(),
				new CropImageFilter(i * cdw, 0, cdw, cdh)));
		mt.addImage(backimg[i], 1);
		}

	// Horizontal gap between the eight columns: the width left after eight cards and a 30 pixel
	// margin, split over seven gaps.
	w = (allx - 8 * cdw - 30) / 7;
	// Vertical step between overlapped cards, chosen so dspm cards fit below the foundation row
	// and clamped to cdh / 6.4 .. cdh / 5 + 1; e.g. ally 600 and cdh 96 give 398 / 20 = 19, within
	// 15..20, and then dspm = 398 / 19 + 1 = 21.
	h = (ally - cdh * 2 - 10) / (dspm - 1);
	if(h < (int)(cdh / 6.4)) h = (int)(cdh / 6.4);
		else if(h > cdh / 5 + 1) h = cdh / 5 + 1;
	dspm = (ally - cdh * 2 - 10) / h + 1;

	// Centers the eight columns; foundations start over the third column, so the four piles sit
	// above columns 2 to 5.
	bax = (allx -  8 * cdw - 7 * w) / 2;
	dix = bax + 2 * (cdw + w);

	diy = (ally - 2 * cdh - (dspm - 1) * h - 5) / 2;
	bay = diy + cdh + 5;
	// Room left for overlap offsets below the column top while keeping one full card height for
	// the bottom card.
	disth = ally - bay - cdh;

	// restart sets mtnum to 2 before run does, so the wait text shown afterwards reads "Setting".
	restart();
    }

  /**
   * Clears the board and flags, then deals again until cardcheck reports at least one move; with
   * msgfl false cardcheck always returns true, so one deal is kept.
   */
  public void restart(){
	int i, j;
	for(i = 0; i < 8; i++){
		for(j = 0; j < 31; j++){
			ba[j][i] = 0;
			}
		op[i] = 0;
		sq[i] = 0;
		}
	for(i = 0; i < 4; i++){
		di[2][i] = 0;
		di[1][i] = 0;
		di[0][i] = 0;
		}
	chofl = false;
	finishfl = true;
	mtnum = 2;
	difst = 1;  // 1:A
	dinum = 0;
	hntfl = false;
	hntcnt = 0;

	do cardset(); while(cardcheck() == false);
    }

  /**
   * Shuffles 1..52 by swapping each slot with a random slot at or after it, then deals row by row
   * across eight columns, so rows 1 to 6 fill and row 7 gets only columns 0 to 3.
   */
  public void cardset(){
	int[] rd = new int[52];
	int i, num, x, y, es;
	for(i = 0; i < 52; i++) rd[i] = i + 1;
	for(i = 0; i < 51; i++){
		num = (int)(Math.random() * (52 - i));
		es = rd[num + i];
		rd[num + i] = rd[i];
		rd[i] = es;
		}
	x = 0; y = 1;
	for(i = 0; i < 52; i++){
		ba[y][x] = rd[i];
		x++;
		if(x == 8){
			x = 0;
			y++;
			}
		}
	// Counts match the deal above: 4 × 7 + 4 × 6 = 52.
	for(i = 0; i < 8; i++){
		if(i < 4) ba[0][i] = 7;
			else ba[0][i] = 6;
		}
	if(dpfl == true){
		for(i = 0; i < 8; i++){
			sqncheck(i);
			op[i] = 1;
			}
		}
	else {
		// Face-down mode: only the bottom card is face up, so op and sq both point at it.
		for(i = 0; i < 8; i++){
			num = ba[0][i];
			sq[i] = num;
			op[i] = num;
			}
		}
	}

  /**
   * Copies the board buffer into the framed buffer at the play area offset and shows that; update
   * skips the AWT background clear, which keeps the screen from flashing.
   */
  public void paint(Graphics g){
	gfix.drawImage(imgbf, zx, zy, this);
	g.drawImage(imgfix, 0, 0, this);
    }

  public void update(Graphics g){
	paint(g);
    }

  /**
   * Starts the loader only before loading has finished; the winning animation thread is started
   * from playgame instead.
   */
  public void start(){
	if(th == null && mtnum < 2){
		th = new Thread(this);
		th.start();
		}
	repaint();
    }

  /**
   * Drops the thread reference once loading is done, which lets playgame start a fresh thread for
   * the winning message.
   */
  public void stop(){
	if(th != null && mtnum >= 2) th = null;
    }

  public void destroy(){
	gfix.dispose();
	gbf.dispose();
	gdr.dispose();
	removeMouseListener(this);
	removeMouseMotionListener(this);
    }

  /**
   * With mtnum below 2 the thread loads and sets up the game; with mtnum exactly 2 it plays the
   * winning animation.
   */
  public  void run(){
	int i;

	if(mtnum != 2){
		dspfl = true;
		// Polls every 500 ms; each openwait call flips dspfl, so the wait text blinks.
		while(mt.checkID(0, true) == false){
			openwait(gbf);
			try{Thread.sleep(500);} catch(InterruptedException e){}
			}
		// The card sheet is 13 cards wide and 4 high; e.g. a 935 by 383 sheet gives (935 + 1) / 13
		// = 72 and (383 + 1) / 4 = 96.
		cdw = (cdimg.getWidth(this) + 1) / 13;
		cdh = (cdimg.getHeight(this) + 1) / 4;
		// Number of back designs that fit across back.gif at card width.
		backmax = (bkimg.getWidth(this) + 1) / cdw;
		if(backmax > 13) backmax = 13;
		openwait(gbf);
		mtnum = 1;
		cardini();
		while(mt.checkID(1, true) == false){
			openwait(gbf);
			try{Thread.sleep(500);} catch(InterruptedException e){}
			}
		mtnum = 2;

		stop();
		playgame(gbf);
		}
	else if(mtnum == 2){     // 完成時のメッセージ
		// Fifteen steps raise mtnum from 3 to 17, so kansei shows 1 to 15 letters of the 15-letter
		// message; mtnum then stays above 2, and later redraws print the whole text until restart
		// resets it.
		for(i = 0; i < 15; i++){
			mtnum += 1;
			kansei(gbf);
			try{Thread.sleep(150);} catch(InterruptedException e){}
			}
		stop();
		}
    }

  /**
   * Clears the board and draws the wait text only on every second call, alternating via dspfl.
   */
  public void openwait(Graphics g){
	g.setColor(getBackground());
	g.fillRect(0, 0, allx, ally);
	g.setFont(new Font("TimesRoman", Font.BOLD, 26));
	g.setColor(new Color(255, 255, 0));
	if(dspfl == false) dspfl = true;
		else {
		dspfl = false;
		if(mtnum == 0) g.drawString("Loading .....", (allx - 130) / 2, (ally - 120) / 2);
			 else g.drawString("Setting .....", (allx - 130) / 2, (ally - 120) / 2);
		}
	repaint();
	 }

  /**
   * Draws over the previous step without clearing, each call adding one letter of the message.
   */
  public void kansei(Graphics g){
	g.drawString(kans.substring(0, mtnum - 2), (allx - kanlen) / 2, ally / 2);
	repaint();
	}

  /**
   * Draws the fixed frame once into gfix: border, title, version line and the two-tone bevel
   * around the play area.
   */
  public void dspset(Graphics g){
	g.setColor(new Color(208, 158, 0));
	g.fillRect(0, 0, getSize().width, getSize().height);
	g.setColor(Color.black);
	g.drawRect(zx - 3, zx - 3, getSize().width - 11, getSize().height - 26);
	g.drawLine(zx - 3, zy - 3, allx + 10, zy - 3);
	g.setFont(new Font("TimesRoman", Font.BOLD, 26));
	g.drawString("C  A  N  I  S  T  E  R", allx - 485, 30);
	g.setFont(new Font("TimesRoman", Font.PLAIN, 12));
	g.drawString("C A N I S T E R  Ver1.7", 15, ally + 54);
	g.drawString("Copyright (c) 2001- Sora  All rights reserved", allx - 235, ally + 54);

	g.setColor(new Color(0, 96, 0));
	g.drawLine(zx - 2, zy - 2, allx + 9, zy - 2);
	g.drawLine(zx - 2, zy - 1, allx + 8, zy - 1);
	g.drawLine(zx - 2, zy, zx - 2, ally + 39);
	g.drawLine(zx - 1, zy, zx - 1, ally + 38);
	g.setColor(new Color(0, 158, 0));
	g.drawLine(zx + allx + 1, zy - 1, zx + allx + 1, ally + 39);
	g.drawLine(zx + allx, zy, zx + allx, ally + 39);
	g.drawLine(zx, ally + 38, allx + 7, ally + 38);
	g.drawLine(zx - 1, ally + 39, allx + 7, ally + 39);
	}

  /**
   * Redraws the whole board into g: remaining count, foundation tops, then each column with backs
   * above op, darkened cards from bfy down in the selected column, and empty slots as outlines.
   */
  public void playgame(Graphics g){
	int prx, pry, num, i, j;

	g.setColor(getBackground());
	g.fillRect(0, 0, allx, ally);
	g.setColor(Color.black);
	g.setFont(new Font("TimesRoman", Font.BOLD, 14));
	g.drawString("残り枚数　：　" + (52 - dinum), bax, diy + 15);

	g.setColor(new Color(0, 158, 0));  // Drawimg
	for(i = 0; i < 4; i++){
		prx = dix + i * (cdw + w);
		num = di[2][i];
		if(num == 0) g.drawRect(prx, diy, cdw, cdh);
			else g.drawImage(cardimg[num], prx, diy, this);
		}

	for(i = 0; i < 8; i++){       // Basementimg
		num = ba[0][i];
		prx = bax + i * (cdw + w);
		if(num > 0){
			dsh = h;
			// Compresses the step for long columns so the stack fits in disth; e.g. disth 400 with
			// 25 cards gives 400 / 24 + 1 = 17.
			if(num > dspm) dsh = disth / (num -1) + 1;
			if(chofl == true && bfx == i){   // 選択中の列の描画
				if(dpfl == true){  // Open
						for(j = 1; j <= num; j++){
						pry = bay + j * dsh - dsh;
						if(j >= bfy) g.drawImage(darkimg[ba[j][i]], prx, pry, this);
							else g.drawImage(cardimg[ba[j][i]], prx, pry, this);
						}
					}
				else {   // Reverse
					for(j = 1; j <= num; j++){
						pry = bay + j * dsh - dsh;
						if(j < op[i]) g.drawImage(backimg[backnum], prx, pry, this);
							else if(j >= bfy) g.drawImage(darkimg[ba[j][i]], prx, pry, this);
								else g.drawImage(cardimg[ba[j][i]], prx, pry, this);
						}
					}
				}
			else {  // 通常時の描画
				if(dpfl == true){
					for(j = 1; j <= num; j++){
						pry = bay + j * dsh - dsh;
						g.drawImage(cardimg[ba[j][i]], prx, pry, this);
						}
					}
				else {
					for(j = 1; j <= num; j++){
						pry = bay + j * dsh - dsh;
						if(j < op[i]) g.drawImage(backimg[backnum], prx, pry, this);
							else g.drawImage(cardimg[ba[j][i]], prx, pry, this);
						}
					}
				}
			}
		else g.drawRect(prx, bay, cdw, cdh);
		}
	if(finishfl == false){
		g.setColor(Color.red);
		g.setFont(new Font("TimesRoman", Font.BOLD, 14));
		g.drawString("これ以上置けません。", bax, diy + 50);
		}

	// When all cards are home, the first redraw at mtnum 2 starts the letter-by-letter animation;
	// later redraws just print the full message.
	if(dinum == 52){
		g.setColor(Color.black);
		g.setFont(f1);
		if(mtnum == 2){
			th = new Thread(this);
			th.start();
			}
		else g.drawString(kans, (allx - kanlen) / 2, ally / 2);
		finishfl = true;
		}
	repaint();
    }

  /**
   * Same board as playgame but with the dragged cards, from choy down in column chox, left out and
   * no selection shading; drawn once per drag into the backdrop buffer.
   */
  public void dragimgba(Graphics g){
	int prx, pry, num, i, j;

	g.setColor(getBackground());
	g.fillRect(0, 0, allx, ally);
	g.setColor(Color.black);
	g.setFont(new Font("TimesRoman", Font.BOLD, 14));
	g.drawString("残り枚数　：　" + (52 - dinum), bax, diy + 15);
	g.setColor(new Color(0, 158, 0));  // Drawimg
	for(i = 0; i < 4; i++){
		prx = dix + i * (cdw + w);
		num = di[2][i];
		if(num == 0) g.drawRect(prx, diy, cdw, cdh);
			else g.drawImage(cardimg[di[2][i]], prx, diy, this);
		}
	for(i = 0; i < 8; i++){       // Basementimg
		num = ba[0][i];
		prx = bax + i * (cdw + w);
		if(num > 0){
			dsh = h;
			if(num > dspm) dsh = disth / (num -1) + 1;
			if(chox == i){			// ドラッグ中の列は選択カード以降を除いて描画
				if(dpfl == true){  // Open
					for(j = 1; j <= num; j++){
						pry = bay + j * dsh - dsh;
						if(j < choy) g.drawImage(cardimg[ba[j][i]], prx, pry, this);
						}
					}
				else {
					for(j = 1; j <= num; j++){
						pry = bay + j * dsh - dsh;
						if(j < op[i]) g.drawImage(backimg[backnum], prx, pry, this);
							else if(j < choy) g.drawImage(cardimg[ba[j][i]], prx, pry, this);
						}
					}
				}
			else {			// 通常時の描画
				if(dpfl == true){
					for(j = 1; j <= num; j++){
						pry = bay + j * dsh - dsh;
						g.drawImage(cardimg[ba[j][i]], prx, pry, this);
						}
					}
				else {
					for(j = 1; j <= num; j++){
						pry = bay + j * dsh - dsh;
						if(j < op[i]) g.drawImage(backimg[backnum], prx, pry, this);
							else g.drawImage(cardimg[ba[j][i]], prx, pry, this);
						}
					}
				}
			}
		else g.drawRect(prx, bay, cdw, cdh);
		}
	if(finishfl == false){
		g.setColor(Color.red);
		g.drawString("これ以上置けません。", bax, diy + 50);
		}
	}

  /**
   * Each drag step restores the backdrop, then draws the cards from choy to the bottom of column
   * chox at the cursor with the column's own step.
   */
  public void dragameba(Graphics g){
	int mai, i;
	g.drawImage(imgdr, 0, 0, this);
	mai = ba[0][chox];
	dsh = h;
	if(mai > dspm) dsh = disth / (mai -1) + 1;
	for(i = choy; i <= mai; i++){
		g.drawImage(cardimg[ba[i][chox]], drx, dry + (i - choy) * dsh, this);
		}
	}

  /**
   * The start button redeals; the settings dialog redeals only when chngfl is true after
   * setVisible returns, and chngfl is cleared so the next dialog starts fresh.
   */
  public void actionPerformed(ActionEvent e){
	if(e.getSource() == trybt){
		restart();
		playgame(gbf);
		}
	else if(e.getSource() == setbt){
		CaniSet setei = new CaniSet(getFrame(), "設　　定　　変　　更", true);
		setei.setVisible(true);
		if(chngfl == true){
			chngfl = false;
			restart();
			playgame(gbf);
			}
		}
    }

  /**
   * Records where the press landed so mouseReleased can tell a click from a drag and mouseDragged
   * knows which cards to move.
   */
  public void mousePressed(MouseEvent e){
	int x = e.getX() - zx, y = e.getY() - zy;
	int i, j, mai, taka = 0, sitenx = 0, siteny = 0;

	drgst = true;
	hntfl = false;

	chox = 0; choy = 0;    // Drag用情報類
	dr1stx = x; dr1sty = y;
	prspl = 0;

	if(x >= bax && x < (bax + cdw * 8 + w * 7) && y >= bay){ // Basement
		for(i = 0; i < 8; i ++){
			sitenx = bax + i * (cdw + w);
			if(x >= sitenx && x <= sitenx + cdw){
				mai = ba[0][i];
				if(mai != 0){
					dsh = h;
					if(mai > dspm) dsh = disth / (mai -1) + 1;
					// Scans only face-up rows; each card is hit in its visible band of dsh pixels,
					// except the bottom card, which is hit over its full height.
					for(j = op[i]; j <= mai; j++){		// Y軸スキャン
						siteny = bay + j * dsh - dsh;
						taka = dsh;
						if(j == mai) taka = cdh;
						if(y >= siteny && y < siteny + taka){
							chox = i;			// Drag対象情報
							choy = j;
							distx = x - sitenx;
							disty = y - siteny;
							prspl = 1;
							return;
							}
						}
					}
				else {
					// An empty column is hit over one card height at its top and reported with row
					// 0.
					if(y >= bay && y < bay + cdh){
						chox = i;
						choy = 0;
						prspl = 1;
						return;
						}
					}
				}
			}
		}
	else if(x >= dix && x < (dix + cdw * 4 + w * 3) && y >= diy && y < diy + cdh){	// Disposal
		for(i = 0; i < 4; i++){
			sitenx = dix + i * (cdw + w);
			if(x >= sitenx && x <= sitenx + cdw){
				chox = i;
				prspl = 2;
				return;
				}
			}
		}
	}

  /**
   * Finds the drop target the same way mousePressed does, then treats the gesture as a click when
   * the pointer moved under 7 pixels each way and the target equals the press target, otherwise as
   * a drag and drop.
   */
  public void mouseReleased(MouseEvent e){
	int x = e.getX() - zx, y = e.getY() - zy;
	int i, j, mai, nxnum, num, bfnum, sa, rlspl = 0;
	int canx = 0, cany = 0, taka = 0, sitenx = 0, siteny = 0;

	if(x >= bax && x < (bax + cdw * 8 + w * 7) && y >= bay){ // Basement
find:		for(i = 0; i < 8; i ++){
			sitenx = bax + i * (cdw + w);
			if(x >= sitenx && x <= sitenx + cdw){
				mai = ba[0][i];
				if(mai != 0){
					dsh = h;
					if(mai > dspm) dsh = disth / (mai -1) + 1;
					for(j = op[i]; j <= mai; j++){		// Y軸スキャン
						siteny = bay + j * dsh - dsh;
						taka = dsh;
						if(j == mai) taka = cdh;
						if(y >= siteny && y < siteny + taka){
							canx = i;			// Drop対象情報
							cany = j;
							rlspl = 1;
							break find;
							}
						}
					}
				else {
					if(y >= bay && y < bay + cdh){
						canx = i;
						cany = 0;
						rlspl = 1;
						break;
						}
					}
				}
			}
		}
	else if(x >= dix && x < (dix + cdw * 4 + w * 3) && y >= diy && y < diy + cdh){	// Disposal
		for(i = 0; i < 4; i++){
			sitenx = dix + i * (cdw + w);
			if(x >= sitenx && x <= sitenx + cdw){
				canx = i;
				rlspl = 2;
				break;
				}
			}
		}

	sitenx = x - dr1stx;
	if(sitenx < 0) sitenx = sitenx * -1;
	siteny = y - dr1sty;
	if(siteny < 0) siteny = siteny * -1;
	// Click path: the first click selects, the second click acts on that selection.
	if(sitenx < 7 && siteny < 7 && prspl > 0 && prspl == rlspl && chox == canx && choy == cany){
		if(chofl == false){         // Drag動作の開始
			switch(rlspl){
			case 1:			// Basement
				mai = ba[0][canx];
				if(mai > 0 && choy > 0){
					// Clicking the bottom card first tries to send it to any foundation; only if
					// that fails is it selected.
					if(mai == cany){ // Allmove
						num = ba[mai][canx];
						if(daiken(num, 1, canx, true, 0) == false){
							bfx = canx;
							bfy = cany;
							chofl = true;
							bfpl = 1;
							}
						}
					else if(sqfl > 0){          // Partmove
						// Clicking higher in a column selects the run from its start sq; with sqfl
						// 2 a click inside the run selects from the clicked card instead.
						bfx = canx;
						bfy = sq[canx];
						chofl = true;
						bfpl = 1;
						switch(sqfl){  // 動作別条件 Squens
						case 2:
							if(cany >= sq[canx]) bfy = cany;
							break;
							}
						}
					}
				break;
				}
			}
		else {             // Drag動作の確認
			chofl = false;
			switch(rlspl){
			case 1:			// Basement
				mai = ba[0][canx];
				// Second click on another column moves the selected cards onto its bottom card
				// when checkset accepts the pair and the result holds at most 30 cards.
				if(bfpl == 1 && canx != bfx){
					nxnum = ba[mai][canx];
					num = ba[0][bfx];
					bfnum = ba[bfy][bfx];
					// Number of cards moved, from bfy to the bottom; e.g. 9 cards with bfy 7 moves
					// 3.
					sa = num - bfy + 1;
					if(checkset(nxnum, bfnum, 0, false) == true && mai + sa <= 30){
						for(i = 0; i < sa; i++){
							ba[mai + i + 1][canx] = ba[bfy + i][bfx];
							ba[bfy + i][bfx] = 0;
							}
						// Moving the first face-up card turns the card above it face up.
						if(bfy == op[bfx]) op[bfx] = bfy - 1;
						ba[0][canx] += sa;
						ba[0][bfx] -= sa;
						// A moved run lands on an empty column as a fresh run starting at row 1;
						// the source column's run is recomputed after losing its tail.
						if(mai == 0) sq[canx] = 1;
						sqncheck(bfx);
						}
					}
				break;
			// Second click on a foundation only works when the selection is a lone bottom card,
			// and targets that pile only.
			case 2:		// Disposal
				if(bfpl == 1){
					mai = ba[0][bfx];
					if(bfy == mai && mai > 0){
						daiken(ba[mai][bfx], 1, bfx, true, canx + 1);
						}
					}
				break;
				}
			}
		}
	else {
		// Drag path: any pending selection is dropped first.
		chofl = false;
		switch(rlspl){
		case 1:			// Basement
			num = ba[0][chox];
			// Only face-up cards from a column may be dragged, and never onto their own column.
			if(prspl == 1 && num > 0 && choy >= op[chox] && choy > 0 && chox != canx){
				boolean okfl = false;
				if(num == choy) okfl = true;
				else {
					// A lone bottom card may always move; otherwise sqfl 1 only allows the whole
					// run from sq, sqfl 2 any part of it, and sqfl 0 nothing.
					switch(sqfl) {		// 動作別条件 1Card moved 2Squens
					case 1:
						if(choy == sq[chox]) okfl = true;
						break;
					case 2:
						if(choy >= sq[chox]) okfl = true;
						break;
						}
					}
				bfnum = ba[choy][chox];
				if(okfl == true){
					mai = ba[0][canx];
					nxnum = ba[mai][canx];
					sa = num - choy + 1;
					if(checkset(nxnum, bfnum, 0, false) == true && mai + sa <= 30){
						for(i = 0; i < sa; i++){
							ba[mai + i + 1][canx] = ba[choy + i][chox];
							ba[choy + i][chox] = 0;
							}
						// Same face-up rule as the click path: taking the first face-up card
						// reveals the one above.
						if(choy == op[chox]) op[chox]--;
						ba[0][canx] += sa;
						ba[0][chox] -= sa;
						if(mai == 0) sq[canx] = 1;
						sqncheck(chox);
						}
					}
				}
			break;
		case 2:			// Disposal
			if(prspl == 1){
				mai = ba[0][chox];
				if(choy == mai && ba[mai][chox] > 0){
					daiken(ba[mai][chox], 1, chox, true, canx + 1);
					}
				}
			break;
			}
		}
	// Recomputes whether any move is left after every release, which drives the warning text in
	// playgame.
	finishfl = cardcheck();
	playgame(gbf);
	}

  /**
   * Two right-button clicks in the top right corner, with no mouse move between them, set the hint
   * flag so cardcheck selects a suggested move and playgame shades it.
   */
  public void mouseClicked(MouseEvent e){
	int x = e.getX(), y = e.getY(), p = e.getButton();
	// Raw coordinates: the corner lies in the frame margin, outside the play area.
	if(x > allx + 10 && y < 10 && p == 3) {
		hntcnt++;
		if(hntcnt == 2){
			hntcnt = 0;
			hntfl = true;
			chofl = false;
			bfpl = 0;
			bfx = 0;
			bfy = 0;
			cardcheck();
			playgame(gbf);
			}
		}
	}

  /**
   * Any movement resets the hint click count and hint flag.
   */
  public void mouseMoved(MouseEvent e) {
	hntcnt = 0;
	hntfl = false;
	}

  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}

  /**
   * Only drags started on a face-up column card move anything; the backdrop is drawn once per
   * press because mousePressed sets drgst.
   */
  public void mouseDragged(MouseEvent e){
	int x = e.getX() - zx, y = e.getY() - zy;

	if(prspl == 1){
		if(op[chox] > choy || choy <= 0) return;
		drx = x - distx;
		dry = y - disty;
		if(drgst == true){
			drgst = false;
			dragimgba(gdr);	// 静止画用Graphicsに、選択移動分除いた画面を描画して置く
			}
		dragameba(gbf);		// 移動したCard画像をGraphicsに描画
		repaint();
		}
	}

  /**
   * Decides whether card bn may go onto card nn: nn 0 means an empty column and follows bafl;
   * otherwise ud 0 needs bn one rank below nn, ud 1 one above, ud 2 either, akfl lets ace and king
   * wrap, and stfl then checks suit index equality, parity or nothing.
   */
  public boolean checkset(int nn, int bn, int ud, boolean akfl){	// 1:differ 2:same 3:all
	boolean flg = false;		// N:New Card B:BasementCard
	boolean ofl = false;
	int nc, bc, bs, ns;		// N:NumCard B:BaseCard

	if(bn > 0){
		nc = (nn - 1) % 13 + 1;
		ns = (nn - 1) / 13;
		bc = (bn - 1) % 13 + 1;
		bs = (bn - 1) / 13;
		// bafl 1 allows only kings, 2 any card, 3 a king when foundations start at rank 1, else
		// the rank just below difst.
		if(nn == 0){
			switch(bafl){
			case 1:
				if(bc == 13) flg = true;
				break;
			case 2:
				flg = true;
				break;
			case 3:
				if(difst == 1){
					if(bc == 13) flg = true;
					}
				else if(bc == difst - 1) flg = true;
				break;
				}
			}
		else if(bc > 0){
			switch(ud){
			case 0:
				if(akfl == true && nc == 1) nc = 14;
				if(bc + 1 == nc) ofl = true;
				break;
			case 1:
				if(akfl == true && nc == 13) nc = 0;
				if(bc - 1 == nc) ofl = true;
				break;
			case 2:
				if(akfl == true && ((bc == 1 && nc == 13) || (bc == 13 && nc == 1))){
					ofl = true;
					}
				if(ofl == false && (bc - 1 == nc || bc + 1 == nc)) ofl = true;
				break;
				}
			if(ofl == true){
				switch(stfl){
				case 0:
					if(bs == ns) flg = true;
					break;
				case 1:
					if(bs % 2 != ns % 2) flg = true;
					break;
				case 2:
					if(bs % 2 == ns % 2) flg = true;
					break;
				case 3:
					flg = true;
					break;
					}
				}
			}
		}
	return(flg);
	}

  /**
   * Checks whether card num may go on a foundation: dp 0 scans all four piles, dp n checks pile n
   * - 1 only; with ff true the card is placed and, for pl 1, removed from the bottom of column xx.
   */
  public boolean daiken(int num, int pl, int xx, boolean ff, int dp){
	boolean sfl = false;
	int ncd, nst, bcd, bst;
	int stn = 0, i, mai;

	if(num > 0){
		ncd = (num - 1) % 13 + 1;
		nst = (num - 1) / 13;
		if(dp <= 0){
			// An empty pile takes only rank difst; a non-empty pile takes the next rank of its own
			// suit; the first pile that accepts wins.
			for(i = 0; i < 4; i++){
				bst = di[0][i];
				bcd = di[1][i];
				stn = i;
				if(bcd == 0){
					if(ncd == difst) {
						sfl = true;
						break;
						}
					}
				else if(bcd + 1 == ncd && bst == nst){
					sfl = true;
					break;
					}
				}
			}
		else {
			dp--;
			stn = dp;
			bst = di[0][dp];
			bcd = di[1][dp];
			if(bcd == 0){
				if(ncd == difst) sfl = true;
				}
			else if(bcd + 1 == ncd && bst == nst) sfl = true;
			}

		if(sfl == true && ff == true){
			di[1][stn] = ncd;
			di[2][stn] = num;
			dinum++;
			di[0][stn] = nst;
			switch(pl){
			case 1:		// Baseimg
				mai = ba[0][xx];
				ba[mai][xx] = 0;
				ba[0][xx]--;
				// The op and run updates are skipped when the column empties.
				if(mai > 1){
					if(op[xx] == mai) op[xx]--;
					sqncheck(xx);
					}
				break;
				}
			}
		}
	return(sfl);
	}

  /**
   * Walks up from the bottom card of column x while each card above is one rank higher and passes
   * the stfl suit test, stopping at op; sq[x] ends at the highest row still in the run.
   */
  public void sqncheck(int x){
	int num = ba[0][x], nxnum, nxcd, nxst, bfnum = 0, bfcd = 0, bfst = 0;
	int i;
	boolean fl;

	if(num == 0) sq[x] = 0;           // 0枚は該当なし
	else if(num == 1) sq[x] = 1;      // 1枚は該当あり
	else if(num > op[x]){
		sq[x] = op[x];
		bfnum = ba[num][x];
		bfcd = (bfnum - 1) % 13 + 1;
		bfst = (bfnum - 1) / 13;
		// E.g. stfl 0 with cards 20, 33, 32, 31 in rows 1 to 4 gives ranks 7, 7, 6, 5: rows 4 to 2
		// chain, row 1 breaks it, so sq[x] = 2.
		for(i = num - 1; i >= op[x]; i--){
			nxnum = ba[i][x];
			nxcd = (nxnum - 1) % 13 + 1;
			nxst = (nxnum - 1) / 13;
			if(bfcd + 1 != nxcd){       // 数字が連番か
				sq[x] = i + 1;
				return;
				}
			fl = false;
			switch(stfl){
			case 0:
				if(bfst == nxst) fl = true;
				break;
			case 1:
				if((bfst % 2) != (nxst % 2)) fl = true;
				break;
			case 2:
				if((bfst % 2) == (nxst % 2)) fl = true;
				break;
			case 3:
				fl = true;
			}
			if(fl == false){
				sq[x] = i + 1;
				return;
				}
			bfcd = nxcd;
			bfst = nxst;
			}
		}
	else if(num == op[x]) sq[x] = num;
    }

   /**
    * Returns true when some useful move exists; with hntfl set it also selects that move through
    * bfx, bfy, bfpl and chofl. Checks in order: a bottom card to a foundation, cards from another
    * column onto a column's bottom card, then a card into an empty column.
    */
   public boolean cardcheck(){
	int i, j, k, num, mai, nxnum, bfnum;
	boolean okfl, chkfl = false;

	for(i = 0; i < 8; i++){
		mai = ba[0][i];
		nxnum = ba[mai][i];
		if(mai > 0){
			// ff false: only tests the move, the board is not changed.
			if(daiken(nxnum, 1, i, false, 0) == true){
				if(hntfl == true){
					bfx = i;
					bfy = mai;
					bfpl = 1;
					chofl = true;
					}
				chkfl = true;
				break;
				}
			}

		okfl = false;
scan:		for(j = 0; j < 8; j++){
			if(j != i){
				num = ba[0][j];
				if(num > 0){
					bfnum = ba[num][j];
					if(mai < 30 && checkset(nxnum, bfnum, 0, false) == true){
						// The other column's bottom card is a whole run by itself; moving it onto
						// an empty column helps only if cards remain behind.
						if(num == sq[j]){
							if(mai != 0){
								if(hntfl == true){
									bfx = j;
									bfy = num;
									bfpl = 1;
									chofl = true;
									}
								okfl = true;
								break scan;
								}
							else if(num > 1){
								if(hntfl == true){
									bfx = j;
									bfy = num;
									bfpl = 1;
									chofl = true;
									}
								okfl = true;
								break scan;
								}
							}
						else if(num > 1){
							// A move that breaks a run counts only when it frees the card above
							// for a foundation.
							bfnum = ba[num - 1][j];
							if(daiken(bfnum, 1, i, false, 0) == true){
								if(hntfl == true){
									bfx = j;
									bfy = num;
									bfpl = 1;
									chofl = true;
									}
								okfl = true;
								break scan;
								}
							}
						}
					else if(sqfl > 0){
						// If the bottom card does not fit, tries the whole run from sq[j],
						// counting its cards against the 30 row limit.
						bfnum = ba[sq[j]][j];
						if(mai + num - sq[j] < 30 && checkset(nxnum, bfnum, 0, false) == true){
							if(mai != 0){
								if(hntfl == true){
									bfx = j;
									bfy = sq[j];
									bfpl = 1;
									chofl = true;
									}
								okfl = true;
								break scan;
								}
							else if(sq[j] > 1){
								if(hntfl == true){
									bfx = j;
									bfy = sq[j];
									bfpl = 1;
									chofl = true;
									}
								okfl = true;
								break scan;
								}
							}
						// With sqfl 2, also tries each partial run starting below sq[j], again
						// useful only if it empties the column or frees a foundation card.
						if(sqfl == 2){
							if(num > sq[j]){
								for(k = num; k > sq[j]; k--){
									bfnum = ba[k][j];
									if(mai + num - k < 30 && checkset(nxnum, bfnum, 0, false) == true){
										if(k <= 1){
											if(hntfl == true){
												bfx = j;
												bfy = k;
												bfpl = 1;
												chofl = true;
												}
											okfl = true;
											break scan;
											}
										else {
											bfnum = ba[k - 1][j];
											if(daiken(bfnum, 1, i, false, 0) == true){
												if(hntfl == true){
													bfx = j;
													bfy = k;
													bfpl = 1;
													chofl = true;
													}
												okfl = true;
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
		if(okfl == true){
			chkfl = true;
			break;		// =true 持ちカードの置き場所あり、再配置可
			}
		}

	// Empty-column moves: bafl 2 accepts any column that would keep cards behind, by sqfl; bafl 1
	// needs a king at the candidate start.
	if(chkfl == false && bafl > 0){
		for(i = 0; i < 8; i++){
			if(ba[0][i] == 0){
				if(bafl == 2){
					switch(sqfl){
					case 0:
						for(j = 0; j < 8; j++){
							mai = ba[0][j];
							if(i != j && mai > 1){
								if(hntfl == true){
									bfx = j;
									bfy = mai;
									bfpl = 1;
									chofl = true;
									}
								chkfl = true;
								break;
								}
							}
						break;
					case 1:
						for(j = 0; j < 8; j++){
							mai = sq[j];
							if(i != j && mai > 1){
								if(hntfl == true){
									bfx = j;
									bfy = mai;
									bfpl = 1;
									chofl = true;
									}
								chkfl = true;
								break;
								}
							}
						break;
					case 2:
						for(j = 0; j < 8; j++){
							if(i != j && op[j] > 1){
								if(hntfl == true){
									bfx = j;
									bfy = op[j];
									bfpl = 1;
									chofl = true;
									}
								chkfl = true;
								break;
								}
							}
						break;
						}
					}
				else if(bafl == 1){
					switch(sqfl){
					case 0:
						for(j = 0; j < 8; j++){
							mai = ba[0][j];
							if(i != j && mai > 1){
								bfnum = (ba[mai][j] - 1) % 13 + 1;
								if(bfnum == 13){
									if(hntfl == true){
										bfx = j;
										bfy = mai;
										bfpl = 1;
										chofl = true;
										}
									chkfl = true;
									break;
									}
								}
							}
						break;
					case 1:
						for(j = 0; j < 8; j++){
							mai = sq[j];
							if(i != j && mai > 1){
								bfnum = (ba[mai][j] - 1) % 13 + 1;
								if(bfnum == 13){
									if(hntfl == true){
										bfx = j;
										bfy = mai;
										bfpl = 1;
										chofl = true;
										}
									chkfl = true;
									break;
									}
								}
							}
						break;
					case 2:
						for(j = 0; j < 8; j++){
							mai = sq[j];
							if(i != j && mai > 1){
								for(k = sq[j]; k < ba[0][j]; k++){
									bfnum = (ba[k][j] - 1) % 13 + 1;
									if(bfnum == 13){
										if(hntfl == true){
											bfx = j;
											bfy = k;
											bfpl = 1;
											chofl = true;
											}
										chkfl = true;
										break;
										}
									}
								}
							}
						break;
						}
					}
				}
			}
		}

	// With the warning disabled or the game won, every check passes.
	if(msgfl == false || dinum == 52) chkfl = true;
	return(chkfl);
	}

    /**
     * Walks up the container chain to the nearest Frame, giving null when none exists.
     */
    public Frame getFrame(){
        Container parent;
        for(parent = this.getParent();
                ! (parent instanceof Frame) && parent != null;
                parent = parent.getParent() );
        return((Frame)parent);
    }
}
