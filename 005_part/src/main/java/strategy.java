/*
 * Runs a solitaire card game as an applet. A loading thread waits for the two sprite sheets, cuts
 * them into card images and works out the layout of a stock, four foundation piles and eight
 * columns; the mouse handlers then turn presses, drags, releases and clicks into moves. Cards are
 * ids 1 to 52, with rank (id-1)%13+1 and suit (id-1)/13. The stock te, the columns ba and the
 * foundations di are shared state: each handler changes them and then redraws through playgame
 * into the off-screen image gbf, which paint copies into the framed image gfix and then to the
 * screen. The static flags stfl, bafl, sqfl and msgfl set the stacking, empty-column, run-move and
 * no-moves rules, and difst sets the rank that starts a foundation.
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

public class strategy extends Applet implements ActionListener, MouseListener, MouseMotionListener, Runnable {
	private static final long serialVersionUID = 1L;
	Image cardimg[];
	Image darkimg[];
	static Image backimg[];
	Image cdimg, bkimg, dkimg;
	Graphics gfix, gbf, gdr;
	Image imgfix, imgbf, imgdr;
	MediaTracker mt;
	Thread th = null;
	/**
	 * Stage counter: 0 while the sheets load, 1 while the crops are built, 2 once play is ready,
	 * and 3 to 17 during the win animation, where each step reveals one more letter.
	 */
	int mtnum;
	/**
	 * Eight columns, one per array column: row 0 holds the card count and rows 1 to count hold
	 * card ids from bottom to top. Because row 0 is the count, ba[count][i] reads 0 for an empty
	 * column, and checkset treats 0 as "empty".
	 */
	int ba[][] = new int[31][8];
	/**
	 * Stock pile; only entries 0 to tenum-1 are live, and te[tenum-1] is the card on top.
	 */
	int te[] = new int[48];
	/**
	 * Four foundation piles: row 0 is the suit, row 1 the rank and row 2 the card id of each
	 * pile's top card. Rank 0 means the pile is empty.
	 */
	int di[][] = new int[3][4];
	/**
	 * Per column, the row where the ordered run that ends at the top card begins (1 when the whole
	 * column is one run, 0 when the column is empty), kept up to date by sqncheck.
	 */
	int sq[] = new int[8];
	/**
	 * Card width and height in pixels, taken from the card sheet's size in run; backmax is the
	 * number of card-back crops, at most 13.
	 */
	static int cdw, cdh, backmax, backnum;
	static boolean chngfl;
	/**
	 * stfl picks the suit rule for stacking (0 same suit, 1 suit indexes of different parity, 2
	 * same parity, 3 any suit). Values of sqfl below 3 allow column-to-column moves (1 only a
	 * whole run, 2 any tail of a run). bafl picks what an empty column accepts.
	 */
	static int stfl, sqfl, bafl;
	/**
	 * When true, cardcheck can report that no move is left once the stock is empty; when false it
	 * always reports true.
	 */
	static boolean msgfl;
	int w, h, dinum, tenum;
	Button trybt, setbt;
	/**
	 * difst is the rank an empty foundation accepts. Pixel origins follow: bax/bay for the
	 * columns, tex/tey for the stock, dix/diy for the foundations. disth is the height left for a
	 * column below its top card, and dsh is the card step last used.
	 */
	int difst, bax, bay, tex, tey, dix, diy, disth, dsh;
	/**
	 * dspm is how many cards fit in a column at the normal step h. prspl records where the press
	 * landed (0 none, 1 stock, 2 column, 3 foundation), and dr1stx/dr1sty record the press point,
	 * used to tell a click from a drag.
	 */
	int dspm = 21, chox, choy, prspl, dr1stx, dr1sty;
	boolean dspfl, finishfl, drgst;
	int drx, dry, distx, disty;
	boolean chofl;
	/**
	 * Current selection made by clicking: bfpl 1 is the stock top card, bfpl 2 is column bfx from
	 * row bfy upward. It is active only while chofl is true.
	 */
	int bfx, bfy, bfpl;
	boolean hntfl;
	/**
	 * Counts right clicks in the hint corner; any mouse movement resets it.
	 */
	int hntcnt;
	/**
	 * Offset of the play area inside the applet; mouse coordinates are shifted by it before any
	 * hit test.
	 */
	final int zx = 8, zy = 38;
	int allx, ally;
	Font f1 = new Font("TimesRoman", Font.BOLD, 30);
	String kans = "CONGRATULATION!";
	/**
	 * Pixel width of the win message in f1, used to centre it.
	 */
	int kanlen = getFontMetrics(f1).stringWidth(kans);

	public void init() {
		darkimg = new Image[54];
		cardimg = new Image[54];
		backimg = new Image[13];

		setLayout(null);
		// The play area is the applet size less 8 pixels on each side, 38 pixels above and 23
		// below.
		allx = getSize().width - zx * 2;
		ally = getSize().height - zy - 23;
		setBackground(new Color(208, 158, 0));
		setForeground(Color.black);
		// Three buffers: imgfix is the whole applet including the frame, imgbf is the play area
		// redrawn each move, and imgdr is a still play-area background reused for every drag
		// event.
		imgfix = createImage(getSize().width, getSize().height);
		gfix = imgfix.getGraphics();
		setBackground(new Color(0, 128, 0));
		setForeground(Color.black);
		imgbf = createImage(allx, ally);
		gbf = imgbf.getGraphics();
		imgdr = createImage(allx, ally);
		gdr = imgdr.getGraphics();
		dspfl = true;
		mtnum = 0;
		msgfl = true;
		difst = 1;
		trybt = new Button("開　始");
		this.add(trybt);
		trybt.setBounds(50, 10, 60, 20);
		setbt = new Button("設　定");
		this.add(setbt);
		setbt.setBounds(130, 10, 60, 20);
		trybt.addActionListener(this);
		setbt.addActionListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		mt = new MediaTracker(this);
		// Both sheets go under tracker id 0; run polls that id before it measures the sheets,
		// because cdw and cdh come from their sizes.
		cdimg = getImage(this.getCodeBase(), "trump.gif");
		mt.addImage(cdimg, 0);
		bkimg = getImage(this.getCodeBase(), "back.gif");
		mt.addImage(bkimg, 0);
		backnum = 1;
		// The frame, title and captions are drawn once into gfix; later redraws only replace the
		// play area inside it.
		dspset(gfix);
	}

	/**
	 * Must run after cdw, cdh and backmax are set. It queues every crop under tracker id 1 and
	 * then sets the layout, which depends on the card size.
	 */
	public void cardini() {
		mt = new MediaTracker(this);
		ImageFilter filter = new DarkFilter();
		ImageProducer producer = new FilteredImageSource(cdimg.getSource(), filter);
		dkimg =createImage(producer);
		mt.addImage(dkimg, 1);
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 13; j++) {
				// Card ids start at 1, so index 0 of cardimg and darkimg is never filled. For
				// example suit row i=1 and rank column j=0 gives id 14, cropped at (0, cdh).
				int k = i * 13 + j + 1;
				cardimg[k] = createImage(new FilteredImageSource(cdimg.getSource(), new CropImageFilter(j * cdw, i * cdh, cdw, cdh)));
				darkimg[k] = createImage(new FilteredImageSource(dkimg.getSource(), new CropImageFilter(j * cdw, i * cdh, cdw, cdh)));
				mt.addImage(cardimg[k], 1);
				mt.addImage(darkimg[k], 1);
			}
		}
		for (int i = 0; i < backmax; i++) {
			backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(), new CropImageFilter(i * cdw, 0, cdw, cdh)));
			mt.addImage(backimg[i], 1);
		}
		w = (allx - cdw * 8 - 40) / 7;
		// Vertical step between stacked cards, clamped between cdh/6.4 and cdh/5+1. For example
		// ally=500 and cdh=96 give 298/20=14, which is raised to 15; dspm then becomes
		// 298/15+1=20.
		h = (ally - cdh * 2 - 10) / (dspm - 1);
		if (h < (int) (cdh / 6.4)) {
			h = (int) (cdh / 6.4);
		} else if (h > (cdh / 5 + 1)) {
			h = cdh / 5 + 1;
		}
		dspm = (ally - cdh * 2 - 10) / h + 1;
		// Centres the eight columns with their gaps horizontally and the two card rows vertically.
		tex = (allx - cdw * 8 - w * 7) / 2;
		tey = (ally - cdh * 2 - h * (dspm - 1) - 5) / 2;
		// The foundations start two slots right of the stock; the card count and messages sit in
		// the slot after the fourth foundation.
		dix = tex + 2 * (cdw + w);
		diy = tey;
		bax = tex;
		bay = diy + cdh + 5;
		// Height a column may use above its top card; taller columns are squeezed to fit inside
		// it.
		disth = ally - bay - cdh;
		bafl = 0;
		sqfl = 3;
		stfl = 0;
		// Since stfl is 0, sqfl 3 and bafl 0, a first game has same-suit stacking, no
		// column-to-column moves, and nothing allowed onto empty columns.
		restart();
	}

	public void restart() {
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 19; j++) {
				ba[j][i] = 0;
			}
		}
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 3; j++) {
				di[j][i] = 0;
			}
		}
		for (int i = 0; i < 48; i++) {
			te[i] = 0;
		}
		chofl = false;
		finishfl = true;
		hntfl = false;
		hntcnt = 0;
		// Setting mtnum back to 2 lets a later win in this game start the letter animation again.
		mtnum = 2;
		// cardcheck returns true whenever the stock is non-empty, and cardset leaves 48 cards
		// there, so this loop ends after one deal.
		do {
			cardset();
		} while (cardcheck() != true);
	}

	public void cardset() {
		int rd[] = new int[52];
		for (int i = 0; i < 52; i++) {
			rd[i] = i + 1;
		}
		int j = 0, num = 0;
		for (int i = 0; i < 52; i++) {
			// Positions 0, 13, 26 and 39 hold ids 1, 14, 27 and 40, the rank-1 card of each suit.
			// Each goes to its own foundation, and the other 48 ids are packed into rd[0..47].
			if (i % 13 == 0) {
				di[2][j] = rd[i];
				di[1][j] = i % 13 + 1;
				di[0][j] = i / 13;
				j++;
			} else {
				rd[num] = rd[i];
				num++;
			}
		}
		// Swaps each position i with a random position from i to 47, so all 48 stock cards are
		// shuffled.
		for (int i = 0; i < (52 - 5); i++) {
			num = (int) (Math.random() * (48 - i));
			int es = rd[num + i];
			rd[num + i] = rd[i];
			rd[i] = es;
		}
		for (int i = 0; i < 48; i++) {
			te[i] = rd[i];
		}
		tenum = 48;
		dinum = 4;
	}

	public void paint(Graphics g) {
		// gbf is first copied into the framed image and then the whole frame goes to the screen in
		// one draw.
		gfix.drawImage(imgbf, zx, zy, this);
		g.drawImage(imgfix, 0, 0, this);
	}

	public void update(Graphics g){
		// Calls paint directly instead of clearing the background first, so repaints do not flash.
		paint(g);
	}

	public void start() {
		// A thread is created only during loading; after that the game runs on mouse events, and
		// only playgame starts the win-animation thread.
		if (th == null && mtnum < 2) {
			th = new Thread(this);
			th.start();
		}
		repaint();
	}

	/**
	 * Setting th to null does not stop a running thread; run simply returns when it finishes.
	 * While loading th is kept, and start only creates a new thread when th is null and mtnum
	 * is below 2.
	 */
	public void stop() {
		if (th != null && mtnum >= 2) {
			th = null;
		}
	}

	public void destroy() {
		gfix.dispose();
		gbf.dispose();
		gdr.dispose();
		this.removeMouseListener(this);
		this.removeMouseMotionListener(this);
	}

	public void run() {
		if (mtnum < 2) {
			dspfl = true;
			// checkID with true starts loading the id-0 images and returns false until they
			// finish; meanwhile the loading text blinks every half second.
			while (!mt.checkID(0, true)) {
				openwait(gbf);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			// The card sheet is 13 ranks wide and 4 suits tall, so for example a 935-pixel-wide
			// sheet gives (935+1)/13 = 72 pixels per card.
			cdw = (cdimg.getWidth(this) + 1) / 13;
			cdh = (cdimg.getHeight(this) + 1) / 4;
			// The back sheet is one row of backs, each as wide as a card, with at most 13 kept.
			backmax = (bkimg.getWidth(this) + 1) / cdw;
			if (backmax > 13) {
				backmax = 13;
			}
			mtnum = 1;
			openwait(gbf);
			cardini();
			while (!mt.checkID(1, true)) {
				openwait(gbf);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			mtnum = 2;
			// mtnum is now 2, so stop clears th and start will not launch another loading thread.
			stop();
			playgame(gbf);
		} else if (mtnum == 2) {
			// Raises mtnum from 3 to 17 so kansei shows 1 to 15 letters of the message, one every
			// 150 ms. mtnum stays above 2 afterwards, so playgame then draws the full text.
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

	public void openwait(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, allx, ally);
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.setColor(new Color(255, 255, 0));
		// Draws the text on every second call only, which together with the caller's sleep makes
		// it blink.
		if (dspfl != true) {
			dspfl = true;
		} else {
			dspfl = false;
			if (mtnum == 0) {
				g.drawString("Loading .....", (allx - 130) / 2, (ally - 120) / 2);
			} else {
				g.drawString("Setting .....", (allx - 130) / 2, (ally - 120) / 2);
			}
		}
		repaint();
	}

	public void kansei(Graphics g) {
		// mtnum-2 letters are shown; kans has 15 characters, matching the 15 steps in run.
		g.drawString(kans.substring(0, mtnum - 2), (allx - kanlen) / 2, ally / 2);
		repaint();
	}

	public void dspset(Graphics g) {
		g.setColor(new Color(208, 158, 0));
		g.fillRect(0, 0, getSize().width, getSize().height);
		g.setColor(Color.black);
		// A black border with a title bar line, then darker green lines on the top and left and
		// lighter green lines on the bottom and right around the play area, giving it a sunken
		// edge.
		g.drawRect(5, 5, getSize().width - 11, getSize().height - 26);
		g.drawLine(5, 35, allx + 10, 35);
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.drawString("S  T  R  A  T  E  G  Y", allx - 485, 30);
		g.setFont(new Font("TimesRoman", Font.PLAIN, 12));
		g.drawString("S t r a t e g y  Ver1.1", 15, ally + 54);
		g.drawString("Copyright (c) 2006- Kenta  All rights reserved", allx - 235, ally + 54);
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

	public void playgame(Graphics g) {
		g.setColor(this.getBackground());
		g.fillRect(0, 0, allx, ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman", Font.BOLD, 14));
		// 52 minus dinum is the number of cards not yet on a foundation.
		g.drawString("残り枚数：" + (52 - dinum), dix + (cdw + w) * 4, diy + 20);
		g.setColor(new Color(0, 158, 0));
		for (int i = 0; i < 4; i++) {
			int prx = dix + i * (cdw + w);
			if (di[2][i] == 0) {
				g.drawRect(prx, diy, cdw, cdh);
			} else {
				g.drawImage(cardimg[di[2][i]], prx, diy, this);
			}
		}
		if (tenum == 0) {
			g.drawRect(tex, tey, cdw, cdh);
		} else {
			// A selected stock card is drawn from the darkimg set, as is a selected run in a
			// column below.
			if (chofl == true && bfpl == 1) {
				g.drawImage(darkimg[te[tenum - 1]], tex, tey, this);
			} else {
				g.drawImage(cardimg[te[tenum - 1]], tex, tey, this);
			}
		}
		for (int i = 0; i < 8; i++) {
			int pry;
			int prx = bax + i * (cdw + w);
			int mai = ba[0][i];
			if (mai > 0) {
				dsh = h;
				// Columns longer than dspm are squeezed to fit in disth. For example disth=400 and
				// 25 cards give 400/24+1 = 17 pixels per card.
				if (mai > dspm) {
					dsh = disth / (mai - 1) + 1;
				}
				if (chofl == true && bfpl == 2 && bfx == i) {
					for (int j = 1; j <= mai; j++) {
						pry = bay + j * dsh - dsh;
						if (j >= bfy) {
							g.drawImage(darkimg[ba[j][i]], prx, pry, this);
						} else {
							g.drawImage(cardimg[ba[j][i]], prx, pry, this);
						}
					}
				} else {
					for (int j = 1; j <= mai; j++) {
						pry = bay + j * dsh - dsh;
						g.drawImage(cardimg[ba[j][i]], prx, pry, this);
					}
				}
			} else {
				g.drawRect(prx, bay, cdw, cdh);
			}
		}
		// finishfl is false only when cardcheck found no move left.
		if (finishfl != true) {
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman", Font.BOLD, 14));
			g.drawString("これ以上、置けません。", dix + (cdw + w) * 4, diy + 50);
		}
		if (dinum == 52) {
			g.setColor(Color.black);
			g.setFont(f1);
			// The first redraw after the last card reaches a foundation starts the animation
			// thread; later redraws, with mtnum past 2, draw the full message.
			if (mtnum == 2) {
				th = new Thread(this);
				th.start();
			} else {
				g.drawString(kans, (allx - kanlen) / 2, ally / 2);
			}
			finishfl = true;
		}
		repaint();
	}
	/**
	 * Draws the still parts of the board into the drag background; dragimgte or dragimgba then
	 * adds the stock and columns without the cards being dragged.
	 */
	public void dragimgfx(Graphics g) {
		g.setColor(this.getBackground());
		g.fillRect(0, 0, allx, ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman", Font.BOLD, 14));
		g.drawString("残り枚数：" + (52 - dinum), dix + (cdw + w) * 4, diy + 20);
		g.setColor(new Color(0, 158, 0));
		for (int i = 0; i < 4; i++) {
			int prx = dix + i * (cdw + w);
			if (di[2][i] == 0) {
				g.drawRect(prx, diy, cdw, cdh);
			} else {
				g.drawImage(cardimg[di[2][i]], prx, diy, this);
			}
		}
		if (finishfl != true) {
			g.setColor(Color.red);
			g.drawString("これ以上、置けません。", dix + (cdw + w) * 4, diy + 50);
		}
	}
	public void dragimgte(Graphics g) {
		int pry;
		g.setColor(new Color(0, 158, 0));
		if (tenum > 1) {
			// Shows the card below the dragged stock card, or an empty outline when the dragged
			// card is the last one.
			g.drawImage(cardimg[te[tenum - 2]], tex, tey, this);
		} else {
			g.drawRect(tex, tey, cdw, cdh);
		}
		for (int i = 0; i < 8; i++) {
			int prx = bax + i * (cdw + w);
			int mai = ba[0][i];
			if (mai > 0) {
				dsh = h;
				if (mai > dspm) {
					dsh = disth / (mai - 1) + 1;
				}
				for (int j = 1; j <= mai; j++) {
					pry = bay + j * dsh - dsh;
					g.drawImage(cardimg[ba[j][i]], prx, pry, this);
				}
			} else {
				g.drawRect(prx, bay, cdw, cdh);
			}
		}
	}
	public void dragimgba(Graphics g) {
		int pry;
		g.setColor(new Color(0, 158, 0));
		if (tenum == 0) {
			g.drawRect(tex, tey, cdw, cdh);
		} else {
			g.drawImage(cardimg[te[tenum - 1]], tex, tey, this);
		}
		for (int i = 0; i < 8; i++) {
			int prx = bax + i * (cdw + w);
			int mai = ba[0][i];
			if (mai > 0) {
				dsh = h;
				if (mai > dspm) {
					dsh = disth / (mai - 1) + 1;
				}
				if (chox == i) {
					// The chosen column is drawn only up to the row before choy, because rows choy
					// and above move with the mouse.
					for (int j = 1; j < choy; j++) {
						pry = bay + j * dsh - dsh;
						g.drawImage(cardimg[ba[j][i]], prx, pry, this);
					}
				} else {
					for (int j = 1; j <= mai; j++) {
						pry = bay + j * dsh - dsh;
						g.drawImage(cardimg[ba[j][i]], prx, pry, this);
					}
				}
			} else {
				g.drawRect(prx, bay, cdw, cdh);
			}
		}
	}

	public void dragamete(Graphics g) {
		// Each drag event restores the still background and then draws the moving cards at
		// drx/dry, which keep the offset between the press point and the card's corner.
		g.drawImage(imgdr, 0, 0, this);
		g.drawImage(cardimg[te[tenum - 1]], drx, dry, this);
	}

	public void dragameba(Graphics g) {
		g.drawImage(imgdr, 0, 0, this);
		int mai = ba[0][chox];
		dsh = h;
		if (mai > dspm) {
			dsh = disth / (mai - 1) + 1;
		}
		// Draws the dragged cards from choy to the top at the same step they had in the column.
		for (int i = choy; i <= mai; i++) {
			g.drawImage(cardimg[ba[i][chox]], drx, dry + (i - choy) * dsh, this);
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == trybt) {
			this.restart();
			playgame(gbf);
		} else if (e.getSource() == setbt) {
			strategy.chngfl = false;
			// chngfl is cleared before the dialog opens and checked once setVisible returns; only
			// a true value then deals a new game.
			SetWow setei = new SetWow(this.getFrame(), "設　　定　　変　　更", true);
			setei.setVisible(true);
			if (strategy.chngfl == true) {
				strategy.chngfl = false;
				this.restart();
				playgame(gbf);
			}
		}
	}

	public void mousePressed(MouseEvent e) {
		// Hit tests follow: the stock, then the columns by x-slot and card row, then the
		// foundations. They set prspl, chox, choy and the grab offset distx/disty.
		int x = e.getX() - zx, y = e.getY() - zy, sitenx = 0, siteny = 0;
		drgst = true;
		chox = 0;
		choy = 0;
		prspl = 0;
		dr1stx = x;
		dr1sty = y;
		if (x >= tex && x <= tex + cdw && y >= tey && y <= tey + cdh) {
			prspl = 1;
			distx = x - tex;
			disty = y - tey;
		} else if (x >= bax && x <= bax + cdw * 8 + w * 7 && y >= bay) {
			for (int i = 0; i < 8; i++) {
				sitenx = bax + i * (cdw + w);
				if (x >= sitenx && x <= sitenx + cdw) {
					int maie = ba[0][i];
					if (maie == 0) {
						if (y >= bay && y <= bay + cdh) {
							chox = i;
							prspl = 2;
							break;
						}
					} else if (maie > 0) {
						dsh = h;
						if (maie > dspm) {
							dsh = disth / (maie - 1) + 1;
						}
						for (int j = 1; j <= maie; j++) {
							int taka;
							// Each covered card can be hit only on its visible strip of dsh
							// pixels; the top card can be hit over its full height.
							if (j == maie) {
								taka = cdh;
							} else {
								taka = dsh;
							}
							siteny = bay + j * dsh - dsh;
							if (y >= siteny && y < siteny + taka) {
								chox = i;
								choy = j;
								distx = x - sitenx;
								disty = y - siteny;
								prspl = 2;
								// Returns at once so the later branches cannot overwrite the
								// chosen column and row.
								return;
							}
						}
					}
				}
			}
		} else if (x > dix && x <= dix + 3 * (cdw + w) + cdw && y > diy && y <= diy + cdh) {
			for (int i = 0; i < 4; i++) {
				sitenx = dix + i * (cdw + w);
				if (x >= sitenx && x <= sitenx + cdw) {
					chox = i;
					prspl = 3;
					break;
				}
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
		// Finds the release target the same way mousePressed finds the press target, putting it in
		// rlspl, canx and cany.
		int x = e.getX() - zx, y = e.getY() - zy, sitenx, siteny, rlspl = 0, nxnum, mai, bfnum, canx = 0, cany = 0;
		if (x >= tex && x <= tex + cdw && y >= tey && y <= tey + cdh) {
			rlspl = 1;
		} else if (x >= bax && x <= bax + cdw * 8 + w * 7 && y >= bay) {
			find: for (int i = 0; i < 8; i++) {
				sitenx = bax + i * (cdw + w);
				if (x >= sitenx && x <= sitenx + cdw) {
					mai = ba[0][i];
					if (mai == 0) {
						if (y >= bay && y <= bay + cdh) {
							canx = i;
							rlspl = 2;
							break;
						}
					} else if (mai > 0) {
						dsh = h;
						if (mai > dspm) {
							dsh = disth / (mai - 1) + 1;
						}
						for (int j = 1; j <= mai; j++) {
							int taka;
							if (j == mai) {
								taka = cdh;
							} else {
								taka = dsh;
							}
							siteny = bay + j * dsh - dsh;
							if (y >= siteny && y < siteny + taka) {
								canx = i;
								cany = j;
								rlspl = 2;
								break find;
							}
						}
					}
				}
			}
		} else if (x > dix && x <= dix + 3 * (cdw + w) + cdw && y > diy && y <= diy + cdh) {
			for (int i = 0; i < 4; i++) {
				sitenx = dix + i * (cdw + w);
				if (x >= sitenx && x <= sitenx + cdw) {
					canx = i;
					rlspl = 3;
					break;
				}
			}
		}
		sitenx = Math.abs(x - dr1stx);
		siteny = Math.abs(y - dr1sty);
		// Less than 7 pixels of movement, with the press and release on the same target, counts as
		// a click; anything else is handled as a drag.
		if (sitenx < 7 && siteny < 7 && prspl > 0 && chox == canx && cany == choy && prspl == rlspl) {
			// A first click selects a card; a second click, with chofl true, moves the selection
			// to the clicked place.
			if (chofl != true) {
				bfpl = 0;
				switch (rlspl) {
					case 1:
						if (tenum > 0) {
							bfpl = 1;
							chofl = true;
						}
						break;
					case 2:
						// Column cards can be clicked only once the stock is empty, so dealing
						// comes first.
						if (tenum > 0) {
						} else {
							mai = ba[0][canx];
							if (sqfl < 3) {
								if (mai > 0) {
									if (mai == cany) {
										// A click on a top card sends it to a foundation when it
										// fits (ff is true); only when it does not fit is the card
										// selected instead.
										if (daiken(ba[cany][canx], 2, canx, true, 0) != true) {
											bfx = canx;
											bfy = cany;
											bfpl = 2;
											chofl = true;
										}
									} else if (sqfl == 1) {
										if (cany == sq[canx]) {
											bfx = canx;
											bfy = cany;
											bfpl = 2;
											chofl = true;
										}
									} else if (sqfl == 2) {
										if (cany >= sq[canx]) {
											bfx = canx;
											bfy = cany;
											bfpl = 2;
											chofl = true;
										}
									}
								}
							} else {
								if (mai > 0) {
									if (mai == cany) {
										daiken(ba[cany][canx], 2, canx, true, 0);
									}
								}
							}
						}
						break;
				}
			} else {
				chofl = false;
				switch (rlspl) {
					case 2:
						if (bfpl == 1) {
							mai = ba[0][canx];
							// Dealing from the stock adds any card to any column but stops a
							// column at 18 cards.
							if (mai < 18) {
								tenum--;
								ba[mai + 1][canx] = te[tenum];
								ba[0][canx]++;
							}
							// Once the stock runs out, runs are worked out for every column,
							// because column moves depend on sq from then on.
							if (tenum == 0 && sqfl < 3) {
								for (int i = 0; i < 8; i++) {
									sqncheck(i);
								}
							}
						} else if (bfpl == 2) {
							if (sqfl < 3) {
								if (bfx != canx) {
									int num = ba[0][bfx];
									bfnum = ba[bfy][bfx];
									mai = ba[0][canx];
									nxnum = ba[mai][canx];
									int sa = num - bfy + 1;
									// The first moved card must fit on the destination's top card
									// (or the empty-column rule when mai is 0), and the column may
									// not pass 30 cards. For example 5 cards from row 3 of a
									// 7-card column give sa = 7-3+1 = 5.
									if (checkset(nxnum, bfnum, 0, false) && mai + sa <= 30) {
										for (int i = 1; i <= sa; i++) {
											ba[mai + i][canx] = ba[bfy + i - 1][bfx];
											ba[bfy + i - 1][bfx] = 0;
										}
										ba[0][canx] += sa;
										ba[0][bfx] -= sa;
										// The moved cards come from inside an ordered run, so an
										// empty destination becomes a single run starting at row
										// 1. Only the source column needs sqncheck.
										if (mai == 0) {
											sq[canx] = 1;
										}
										sqncheck(bfx);
									}
								}
							}
						}
						break;
					case 3:
						if (bfpl == 2) {
							if (ba[0][bfx] == bfy) {
								// canx+1 makes daiken test only the foundation the card was
								// dropped on.
								daiken(ba[bfy][bfx], 2, bfx, true, canx + 1);
							}
						}
						break;
				}
			}
		} else {
			switch (rlspl) {
				case 2:
					if (prspl == 1) {
						if (tenum > 0) {
							mai = ba[0][canx];
							if (mai < 18) {
								tenum--;
								ba[mai + 1][canx] = te[tenum];
								ba[0][canx]++;
							}
							if (tenum == 0 && sqfl < 3) {
								for (int i = 0; i < 8; i++) {
									sqncheck(i);
								}
							}
						}
					} else if (prspl == 2) {
						if (sqfl < 3 && tenum == 0) {
							if (chox != canx) {
								int num = ba[0][chox];
								boolean okfl = false;
								// A drag may take the top card, the run start under sqfl 1, or any
								// row inside the run under sqfl 2.
								if (num == choy) {
									okfl = true;
								} else if (sqfl == 1) {
									if (choy == sq[chox]) {
										okfl = true;
									}
								}
								else if (sqfl == 2){
									if (choy >= sq[chox]){
										okfl = true;
									}
								}
								bfnum = ba[choy][chox];
								if (okfl && bfnum > 0) {
									mai = ba[0][canx];
									nxnum = ba[mai][canx];
									int sa = num - choy + 1;
									if (checkset(nxnum, bfnum, 0, false) && mai + sa <= 30) {
										for (int i = 1; i <= sa; i++) {
											ba[mai + i][canx] = ba[choy + i - 1][chox];
											ba[choy + i - 1][chox] = 0;
										}
										ba[0][canx] += sa;
										ba[0][chox] -= sa;
										if (mai == 0) {
											sq[canx] = 1;
										}
										sqncheck(chox);
									}
								}
							}
						}
					}
					break;
				case 3:
					if (prspl == 2) {
						if (tenum == 0) {
							mai = ba[0][chox];
							if (mai == choy && mai > 0) {
								daiken(ba[choy][chox], 2, chox, true, canx + 1);
							}
						}
					}
					break;
			}
		}
		// Every release re-checks whether a move is left, which decides whether the no-moves
		// message appears.
		finishfl = cardcheck();
		playgame(gbf);
	}

	public void mouseClicked(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		int p = e.getButton();
		// Only right-button clicks in a small corner at the top right of the frame count toward a
		// hint.
		if (x > allx + zx + 2 && y < zy - 28 && p == 3) {
			hntcnt++;
			// On the second such click cardcheck runs with hntfl set, and the move it finds is
			// marked as the selection and drawn dark.
			if (hntcnt == 2) {
				chofl = false;
				bfpl = 0;
				bfx = 0;
				bfy = 0;
				hntcnt = 0;
				hntfl = true;
				cardcheck();
				playgame(gbf);
			}
		}
	}

	public void mouseMoved(MouseEvent e) {
		// Any movement cancels the hint count, so the two right clicks must come without the mouse
		// moving in between.
		hntcnt = 0;
		hntfl = false;
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		int x = e.getX() - zx, y = e.getY() - zy;
		// Drags are ignored while a card is selected by clicking, and after a press on nothing.
		if (prspl > 0 && chofl != true) {
		drx = x - distx;
		dry = y - disty;
		// The still background is built only on the first drag event of each press; mousePressed
		// sets drgst again.
		if (drgst) {
			drgst = false;
			dragimgfx(gdr);
			if (prspl == 1) {
				if (tenum > 0) {
					dragimgte(gdr);
				}
			} else if (prspl == 2) {
				if (sqfl < 3) {
					if (ba[0][chox] > 0) {
						dragimgba(gdr);
					}
				}
			}
		}
		if (prspl == 1) {
			if (tenum > 0) {
				dragamete(gbf);
			}
		} else if (prspl == 2) {
			if (sqfl < 3) {
				if (ba[0][chox] > 0) {
					dragameba(gbf);
				}
			}
		}
		repaint();
		}
	}

	/**
	 * Tells whether card bn may be placed on nn: ud 0 needs bn one rank below, ud 1 one above, ud
	 * 2 either, and akfl lets ranks wrap between 13 and 1. For example nn=20 (rank 7, suit 1) and
	 * bn=6 (rank 6, suit 0) pass the rank test, fail under stfl 0 and pass under stfl 1.
	 */
	public boolean checkset(int nn, int bn, int ud, boolean akfl) {
		boolean flg = false, ofl = false;
		if (bn > 0) {
			int nc = (nn - 1) % 13 + 1;
			int ns = (nn - 1) / 13;
			int bc = (bn - 1) % 13 + 1;
			int bs = (bn - 1) / 13;
			// nn 0 means an empty column. bafl 1 takes only rank 13, 2 takes any card, 3 takes the
			// rank one below difst (13 when difst is 1), and 0 takes nothing.
			if (nn == 0) {
				switch (bafl) {
					case 1:
						if (bc == 13) {
							flg = true;
						}
						break;
					case 2:
						flg = true;
						break;
					case 3:
						if (difst == 1) {
							if (bc == 13) {
								flg = true;
							}
						} else {
							if (bc == (difst - 1)) {
								flg = true;
							}
						}
						break;
				}
			} else {
				if (bc > 0) {
					switch (ud) {
						case 0:
							if (akfl == true && nc == 1) {
								nc = 14;
							}
							if (bc + 1 == nc) {
								ofl = true;
							}
							break;
						case 1:
							if (akfl == true && nc == 13) {
								nc = 0;
							}
							if (bc - 1 == nc) {
								ofl = true;
							}
							break;
						case 2:
							if (akfl == true && (bc == 1 && nc == 13 || bc == 13 && nc == 1)) {
								ofl = true;
							}
							if (ofl != true) {
								if ((bc - 1 == nc) || (bc + 1 == nc)) {
									ofl = true;
								}
							}
							break;
					}
					if (ofl == true) {
						switch (stfl) {
							case 0:
								if (bs == ns) {
									flg = true;
								}
								break;
							case 1:
								if (bs % 2 != ns % 2) {
									flg = true;
								}
								break;
							case 2:
								if (bs % 2 == ns % 2) {
									flg = true;
								}
								break;
							case 3:
								flg = true;
								break;
						}
					}
				}
			}
		}
		return flg;
	}

	/**
	 * Tells whether card num fits a foundation: any pile when dp is 0, or only pile dp-1. An empty
	 * pile takes rank difst; otherwise the card must be the same suit and one rank higher, with
	 * rank 1 allowed on 13. When ff is true the move is also made, popping the top of column xx
	 * for pl 2.
	 */
	public boolean daiken(int num, int pl, int xx, boolean ff, int dp) {
		boolean sfl = false;
		if (num > 0) {
			int ncd = (num - 1) % 13 + 1;
			int nst = (num - 1) / 13;
			int stn = 0;
			if (dp <= 0) {
				for (int i = 0; i < 4; i++) {
					int bst = di[0][i];
					int bcd = di[1][i];
					// stn ends at the matching pile because the loop breaks there; when nothing
					// matches sfl stays false and stn is not used.
					stn = i;
					if (bcd == 0) {
						if (ncd == difst) {
							sfl = true;
							break;
						}
					} else {
						if (bcd == 13) {
							bcd = 0;
						}
						if (bcd + 1 == ncd && bst == nst) {
							sfl = true;
							break;
						}
					}
				}
			} else {
				dp--;
				stn = dp;
				int bst = di[0][dp];
				int bcd = di[1][dp];
				if (bcd == 0) {
					if (ncd == difst) {
						sfl = true;
					}
				} else {
					if (bcd == 13) {
						bcd = 0;
					}
					if (bcd + 1 == ncd && bst == nst) {
						sfl = true;
					}
				}
			}
			if (sfl && ff) {
				di[0][stn] = nst;
				di[1][stn] = ncd;
				di[2][stn] = num;
				dinum++;
				switch (pl) {
					case 2:
						int mai = ba[0][xx];
						// Removes the column's top card whatever num was, so callers pass the top
						// card of column xx.
						ba[mai][xx] = 0;
						ba[0][xx]--;
						sqncheck(xx);
						break;
				}
			}
		}
		return sfl;
	}

	/**
	 * Walks down from the top card while each lower card is one rank higher than the card on it (a
	 * card under a 13 must be rank 1) and passes the suit rule. For example ranks 9,5,4,3 of one
	 * suit under stfl 0 stop at row 1 and give sq=2.
	 */
	public void sqncheck(int x) {
		int num = ba[0][x];
		sq[x] = 1;
		if (num > 1) {
			int bfnum = ba[num][x];
			int bfcd = (bfnum - 1) % 13 + 1;
			int bfst = (bfnum - 1) / 13;
			for (int i = num - 1; i > 0; i--) {
				int nxnum = ba[i][x];
				int nxcd = (nxnum - 1) % 13 + 1;
				int nxst = (nxnum - 1) / 13;
				if (bfcd == 13) {
					bfcd = 0;
				}
				if (bfcd + 1 != nxcd) {
					sq[x] = i + 1;
					break;
				}
				boolean fl = false;
				if (stfl == 0) {
					if (bfst == nxst) {
						fl = true;
					}
				} else if (stfl == 1) {
					if (bfst % 2 != nxst % 2) {
						fl = true;
					}
				} else if (stfl == 2) {
					if (bfst % 2 == nxst % 2) {
						fl = true;
					}
				} else if (stfl == 3) {
					fl = true;
				}
				if (fl != true) {
					sq[x] = i + 1;
					break;
				}
				bfcd = nxcd;
				bfst = nxst;
			}
		} else if (num == 0) {
			sq[x] = 0;
		}
	}

	/**
	 * Returns true when some move is left; with hntfl set it also marks that move's source as the
	 * selection. Moves are only searched once the stock is empty, because during dealing a stock
	 * card can always be placed.
	 */
	public boolean cardcheck() {
		boolean chkfl = true;
		if (tenum == 0) {
			chkfl = false;
			scan: for (int i = 0; i < 8; i++) {
				int mai = ba[0][i];
				// When mai is 0 this reads the count 0, so nxnum then means "empty column" for
				// checkset.
				int nxnum = ba[mai][i];
				// This break leaves the scan loop, since no inner loop encloses it.
				if (mai > 0 && (daiken(nxnum, 2, i, false, 0))) {
					chkfl = true;
					if (hntfl) {
						bfx = i;
						bfy = mai;
						bfpl = 2;
						chofl = true;
					}
					break;
				}
				if (sqfl < 3) {
					for (int j = 0; j < 8; j++) {
						if (i != j) {
							int num = ba[0][j];
							int bfnum = ba[num][j];
							if (num > 0) {
								if (checkset(nxnum, bfnum, 0, false) && mai < 30) {
									// Moving column j's top card onto column i counts as a move
									// only when that card starts its own run, or when moving it
									// lets the card under it go to a foundation.
									if (sq[j] == num) {
										chkfl = true;
										if (hntfl) {
											bfx = j;
											bfy = num;
											bfpl = 2;
											chofl = true;
										}
										break scan;
									} else {
										if (num > 1) {
											if (daiken(ba[num - 1][j], 2, i, false, 0)) {
												if (hntfl) {
													bfx = j;
													bfy = num;
													bfpl = 2;
													chofl = true;
												}
												chkfl = true;
												break scan;
											}
										}
									}
								}
								// With run moves allowed, a move also counts when the whole run of
								// j fits on column i.
								if (sqfl > 0 && sqfl < 3) {
									bfnum = ba[sq[j]][j];
									if (checkset(nxnum, bfnum, 0, false) && mai + num - sq[j] < 30) {
										if (hntfl) {
											bfx = j;
											bfy = sq[j];
											bfpl = 2;
											chofl = true;
										}
										chkfl = true;
										break scan;
									} else if (sqfl == 2) {
										// Under sqfl 2 a tail of the run from row k also counts,
										// but only when the card under it could then go to a
										// foundation.
										for (int k = num; k >= sq[j]; k--) {
											bfnum = ba[k][j];
											if (checkset(nxnum, bfnum, 0, false) && k > 1 && daiken(ba[k - 1][j], 2, i, false, 0) && mai + num - k < 30) {
												if (hntfl) {
													bfx = j;
													bfy = k;
													bfpl = 2;
													chofl = true;
												}
												chkfl = true;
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
		// With msgfl true the result is forced to true while the stock has cards or all 52 are on
		// the foundations; with msgfl false it is always true.
		if (msgfl == true) {
			if (tenum > 0 || dinum == 52) {
				chkfl = true;
			}
		} else {
			chkfl = true;
		}
		return chkfl;
	}

	public java.awt.Frame getFrame() {
		Container parent = getParent();
		// Climbs the container chain to the enclosing Frame for the settings dialog, returning
		// null when there is none.
		while (!(parent instanceof java.awt.Frame) && parent != null) {
			parent = parent.getParent();
		}
		return (java.awt.Frame) parent;
	}
}
