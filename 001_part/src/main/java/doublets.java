/*
 * A same-rank pair-removal solitaire applet: 48 cards lie in twelve piles of four, with four more
 * in a face-down reserve, and the player removes pairs of equal-rank top cards from two piles.
 * init prepares buffers and queues the card and back sheet images. start launches a thread whose
 * run waits for them, derives the card size, cuts per-card images in cardini, deals through
 * restart and draws with playgame. Mouse press/release pairs select two piles; a match removes
 * both tops and refills emptied piles from the reserve, and cardcheck reports whether any pair
 * remains. mtnum tracks the phase (0 loading, 1 cutting, 2 playing, above 2 win animation), and
 * static fields are shared with the SetDbl dialog.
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

public class doublets extends Applet implements ActionListener, MouseListener,
							MouseMotionListener, Runnable {

private static final long serialVersionUID = 1L;
	/**
	 * Indexed by card id 1 to 52 (index 0 unused); darkimg holds the same cards filtered through
	 * DarkFilter and is drawn for the selected pile.
	 */
	Image[] cardimg = new Image[54];
	Image[] darkimg = new Image[54];
	/**
	 * Static so SetDbl can preview it; holds at most 13 backs, which is why run caps backmax at
	 * 13.
	 */
	static Image[] backimg = new Image[13];
	Image cdimg, bkimg, dkimg;
	Graphics gfix, gbf, gdr;
	Image imgfix, imgbf, imgdr;
	MediaTracker mt;
	Thread th = null;
	/**
	 * Phase counter read by start, stop, run, openwait and playgame; restart resets it to 2.
	 */
	int mtnum;
	/**
	 * Row 0 holds each pile's card count, and rows 1 to 4 hold its cards bottom to top, so the top
	 * card of pile i is ba[ba[0][i]][i].
	 */
	int[][] ba = new int[5][12];
	/**
	 * Reserve cards, used from ho[honum - 1] downward as emptied piles are refilled.
	 */
	int[] ho = new int[4];
	/**
	 * The most recently removed pair, shown on the discard spot; zero means nothing removed yet.
	 */
	int[] di = new int[2];

	static int cdw, cdh;
	static int backmax, backnum;
	static boolean chngfl, msgfl;

	int w, h, dinum, honum;
	Button trybt, setbt;
	int bax, bay, hox, hoy, dix, diy, chox, bfx;
	boolean chofl, prsfl;
	int dr1stx, dr1sty;
	boolean dspfl, finishfl, hntfl;
	int hntcnt;
	/**
	 * Offset of the green play area inside the applet; mouse handlers subtract it to get play-area
	 * coordinates.
	 */
	final int zx = 8;
	final int zy = 38;
	int allx, ally;
	Font f1 = new Font("TimesRoman", Font.BOLD, 30);
	String kans = "CONGRATULATION!";
	/**
	 * Pixel width of the win text in f1, used to centre it horizontally.
	 */
	int kanlen = getFontMetrics(f1).stringWidth(kans);

	public void init() {
		setLayout(null);
		// Play area size: the applet width minus an 8-pixel margin on each side, and the height
		// minus room for the title bar and footer.
		allx = getSize().width - zx * 2;
		ally = getSize().height - 61;

		setBackground(new Color(208, 158, 0));		//もみ色
		setForeground(Color.black);
		imgfix = createImage(getSize().width, getSize().height);
		gfix = imgfix.getGraphics();

		setBackground(new Color(0, 128, 0));		//天鵞絨・緑色
		setForeground(Color.black);
		imgbf = createImage(allx, ally);
		gbf = imgbf.getGraphics();
		imgdr = createImage(allx, ally);
		gdr = imgdr.getGraphics();

		dspfl = true;
		mtnum = 0;
		msgfl = true;			// true はメッセージ表示

		add(trybt = new Button ("開　始"));
		trybt.setBounds(50, 10, 60, 20);
		add(setbt = new Button ("設　定"));
		setbt.setBounds(130, 10, 60, 20);
		trybt.addActionListener(this);
		setbt.addActionListener(this);

		addMouseListener(this);
		addMouseMotionListener(this);
		mt = new MediaTracker(this);
		cdimg = getImage(getCodeBase(), "trump.gif");
		// Both sheets are tracked under ID 0, which run polls before any size can be read.
		mt.addImage(cdimg, 0);
		bkimg = getImage(getCodeBase(), "back.gif");
		mt.addImage(bkimg, 0);
		backnum = 1;
		// The static frame is drawn once into imgfix; later paints only overlay the play area on
		// it.
		dspset(gfix);
	}

	public void cardini() {
		// Replaces the loading tracker so run can wait on ID 1 for the cut card, dark and back
		// images.
		mt = new MediaTracker(this);
		ImageFilter filter = new DarkFilter();
		ImageProducer producer = new FilteredImageSource(cdimg.getSource(), filter);
		dkimg = createImage(producer);
		mt.addImage(dkimg, 1);

		for (int i = 0; i < 4 ; i++) {
			for (int j = 0; j < 13; j++) {
				// Row i of the sheet holds cards i*13+1 to i*13+13; for example row 1, column 0 is
				// card 14.
				int k = i * 13 + j + 1;
				cardimg[k] = createImage(new FilteredImageSource(cdimg.getSource(),
					new CropImageFilter (j * cdw, i * cdh, cdw, cdh)));
				darkimg[k] = createImage(new FilteredImageSource(dkimg.getSource(),
					new CropImageFilter (j * cdw, i * cdh, cdw, cdh)));
				mt.addImage(cardimg[k], 1);
				mt.addImage(darkimg[k], 1);
			}
		}
		int i;
		for (i = 0; i < backmax; i++) {
			backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(),
				new CropImageFilter (i * cdw, 0, cdw, cdh)));
			mt.addImage(backimg[i], 1);
		}
		// w is the gap between pile columns and h the vertical step between stacked cards; with
		// ally 400 and cdh 96, h = (400 - 192 - 50) / 6 = 26.
		w = (allx - cdw * 7 - 90) / 5;
		h = (ally - cdh * 2 - 50) / 6;
		bax = (allx - cdw * 7 - 30 - w * 5) / 2;
		bay = (ally - cdh * 2 - 30 - h * 6) / 2;
		dix = bax + cdw * 6 + w * 5 + 30;
		diy = bay;
		hox = dix;
		hoy = bay + cdh + h * 3 + 30;
		restart();
	}

	public void restart() {
		int i, j;
		for (i = 0; i < 5; i++) {
			for (j = 0; j < 12; j++) ba[i][j] = 0;
		}
		for (i = 0; i < 4; i++) ho[i] = 0;
		dinum = 0;
		finishfl = true;
		prsfl = false;
		hntfl = false;
		hntcnt = 0;
		mtnum = 2;
		// Redeals until cardcheck accepts the layout, so with the message on the first position
		// always has a pair; with it off the first deal is kept.
		do {
			cardset();
		} while (!cardcheck());
	}

	public void cardset() {
		int i, j, num, nm, es;
		int[] rd = new int[52];
		for (i = 0; i < 52; i++) rd[i] = i + 1;
		// Fisher-Yates shuffle: step i swaps rd[i] with a random entry from i to 51.
		for (i = 0; i < 51 ; i++) {
			num = (int) (Math.random() * (52 -i));
			es = rd[num + i];
			rd[num + i] = rd[i];
			rd[i] = es;
		}
		for (i = 0; i < 4; i++) ho[i] = rd[i];
		honum = 4;
		nm = 4;
		// Pile i receives four consecutive shuffled cards in layers 1 to 4, so every pile starts
		// with a count of 4.
		for (i = 0; i < 12; i++) {
			for (j = 0; j < 4; j++) {
				ba[j + 1][i] = rd[nm];
				nm++;
			}
			ba[0][i] = 4;
		}
		di[0] = 0;
		di[1] = 0;
	}

	public void paint(Graphics g) {
		// Composes the play buffer onto the framed applet image, then copies that to the screen.
		gfix.drawImage(imgbf, zx, zy, this);
		g.drawImage(imgfix,0,0,this);
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void start() {
		// Starts the loader thread only before play begins; the win animation thread is started
		// from playgame instead.
		if (th == null && mtnum < 2 ) {
			th = new Thread(this);
			th.start();
		}
		repaint();
	}

	public void stop() {
		// Only clears the thread reference once play has started, which lets playgame create a
		// fresh animation thread.
		if (th != null && mtnum >= 2) {
			th = null;
		}
	}

	public void destroy() {
		gfix.dispose();
		gbf.dispose();
		gdr.dispose();
		removeMouseListener(this);
		removeMouseMotionListener(this);
	}

	public void run() {
		if (mtnum < 2) {
			dspfl = true;
			// Polls every 500 ms, redrawing the blinking status text, until both sheets have
			// loaded.
			while (!mt.checkID(0, true)) {
				openwait(gbf);
				try { Thread.sleep(500); } catch (InterruptedException e) {};
			}
			// The card sheet is 13 cells wide and 4 high; a 909-pixel-wide sheet gives cdw = 910 /
			// 13 = 70.
			cdw = (cdimg.getWidth(this) + 1) / 13;
			cdh = (cdimg.getHeight(this) + 1) / 4;
			backmax = (bkimg.getWidth(this) + 1) / cdw;
			if (backmax > 13) backmax = 13;
			openwait(gbf);
			mtnum = 1;
			// cardini ends in restart, which already sets mtnum to 2, so the following wait shows
			// "Setting" rather than "Loading".
			cardini();
			while (!mt.checkID(1, true)) {
				openwait(gbf);
				try { Thread.sleep(500); } catch (InterruptedException e) {};
			}
			mtnum = 2;
			stop();
			playgame(gbf);
			return;
		}
		if (mtnum == 2) {
			// Reveals the win text one character per 150 ms step; after 15 steps mtnum is 17, and
			// later redraws show the whole string directly.
			for (int i = 0; i < 15; i++) {
				mtnum++;
				kansei(gbf);
				try { Thread.sleep(150); } catch (InterruptedException e) {};
			}
			stop();
			return;
		}
	}

	public void openwait(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.setColor(new Color(255, 255, 0));
		// dspfl alternates on each call, so the text appears on every other 500 ms poll and
		// blinks.
		if (!dspfl) dspfl = true;
		else {
			dspfl = false;
			if (mtnum == 0) g.drawString("Loading .....", (allx - 130) / 2, (ally - 120) / 2);
			else g.drawString("Setting .....", (allx - 130) / 2, (ally - 120) / 2);
		}
		repaint();
	}

	public void kansei(Graphics g) {
		// mtnum - 2 is the number of characters shown: 1 on the first step and 15, the full
		// string, on the last.
		g.drawString(kans.substring(0, mtnum - 2), (allx - kanlen) / 2, ally / 2);
		repaint();
	}

	public void dspset(Graphics g) {
		g.setColor(new Color(208, 158, 0));
		g.fillRect(0, 0, getSize().width, getSize().height);
		g.setColor(Color.black);
		g.drawRect(5, 5, getSize().width - 11, getSize().height - 26);
		g.drawLine(5, 35, allx + 10, 35);
		g.setFont(new Font("TimesRoman", Font.BOLD, 26));
		g.drawString("D   O   U   B   L   E   T   S", allx - 485, 30);

		g.setFont(new Font("TimesRoman", Font.PLAIN, 12));
		g.drawString("D O U B L E T S  Ver1.0", 15, ally + 54);
		g.drawString("Copyright (c) 2006- Kaito  All rights reserved", allx - 235, ally + 54);

		// Darker lines on the top and left edges and lighter ones on the bottom and right give the
		// play area a sunken border.
		g.setColor(new Color(0, 96, 0));
		g.drawLine(zx - 2, zy - 2, zx + allx + 1, zy - 2);
		g.drawLine(zx - 2, zy - 1, zx + allx, zy - 1);
		g.drawLine(zx - 2, zy, zx - 2, zy + ally + 1);
		g.drawLine(zx - 1, zy, zx - 1, zy + ally);
		g.setColor(new Color(0, 158, 0));
		g.drawLine(zx + allx + 1, zy - 1, zx + allx + 1, zy + ally + 1);
		g.drawLine(zx + allx, zy, zx + allx, zy + ally + 1);
		g.drawLine(zx, zy + ally, zx + allx - 1, zy + ally);
		g.drawLine(zx - 1, zy + ally + 1, zx + allx - 1, zy + ally + 1);
	}

	public void playgame(Graphics g) {
		int i;
		g.setColor(getBackground());
		g.fillRect(0, 0, allx, ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman", Font.BOLD, 14));
		// dinum counts removed cards, so this shows how many remain out of 52.
		g.drawString("残り枚数：" + (52 - dinum), dix, diy + cdh + h * 2 + 20);

		g.setColor(new Color(0, 158, 0));
		// An empty outline marks the discard spot until the first pair is removed; after that both
		// cards of the last pair are shown, offset by h.
		if (di[0] == 0) g.drawRect(dix, diy, cdw, cdh);
		else {
			g.drawImage(cardimg[di[0]], dix, diy, this);
			g.drawImage(cardimg[di[1]], dix, diy + h, this);
		}

		int mai, prx, pry, yy;

		for (i = 0; i < 12; i++) {
			mai = ba[0][i];
			// Piles 0 to 5 form the top row and piles 6 to 11 the bottom row, which sits below the
			// space taken by a full top pile.
			if (i > 5) {
				prx = bax + (i - 6) * (cdw + w);
				yy = bay + cdh + h * 3 + 30;
			}
			else {
				prx = bax + i * (cdw + w);
				yy = bay;
			}
			if (mai > 0) {
				// In the selected pile the top card is drawn darkened; in every pile the cards
				// beneath the top are drawn as backs.
				if (chofl && bfx == i) {
					for (int j = 1; j <= mai; j ++) {
						pry = yy + j * h - h;
						if (j == mai) g.drawImage(darkimg[ba[j][i]], prx, pry, this);
						else g.drawImage(backimg[backnum], prx, pry, this);
					}
				}
				else {
					for (int j = 1; j <= mai; j ++) {
						pry = yy + j * h - h;
						if (j == mai) g.drawImage(cardimg[ba[j][i]], prx, pry, this);
						else g.drawImage(backimg[backnum], prx, pry, this);
					}
				}
			}
			else g.drawRect(prx, yy, cdw, cdh);
		}
		// Reserve cards are drawn face down, one step of h apart.
		if (honum != 0) {
			for (i = 0; i < honum; i++) {
				pry = hoy + h * i;
				g.drawImage(backimg[backnum], hox, pry, this);
			}
		}
		else g.drawRect(hox, hoy, cdw, cdh);

		if (!finishfl) {
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman", Font.BOLD, 14));
			g.drawString("これ以上、除けません", bax + (cdw + w) * 3, bay + cdh + h * 3 + 20);
		}
		if (dinum == 52) {
			g.setColor(Color.black);
			g.setFont(f1);
			// At 52 removed, the first redraw starts the animation thread; after it has run, mtnum
			// is above 2 and the full text is drawn here.
			if (mtnum == 2) {
				th = new Thread(this);
				th.start();
			}
			else g.drawString(kans, (allx - kanlen) / 2, ally / 2);
			finishfl = true;
		}
		repaint();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == trybt) {
			restart();
			playgame(gbf);
		}
		else if (e.getSource() == setbt) {
			chngfl = false;
			// setVisible blocks until the modal dialog closes, so chngfl is only set once Execute
			// or Default has been pressed.
			SetDbl setei = new SetDbl(getFrame(), "設　　定　　変　　更", true);
			setei.setVisible(true);
			if (chngfl) {
				chngfl = false;
				restart();
				playgame(gbf);
			}
		}
	}

	public void mousePressed(MouseEvent e) {
		// Records the press point and which pile's top card was hit; mouseReleased compares
		// against both.
		int x = e.getX() - zx, y = e.getY() - zy;
		prsfl = false;
		int sitenx = 0, siteny = 0, mai, yy;
		chox = 0;
		dr1stx = x;
		dr1sty = y;
		for (int i = 0; i < 12; i++) {
			sitenx = bax + i * (cdw + w);
			mai = ba[0][i];
			if (i > 5) {
				yy = bay + cdh + h * 3 + 30;
				sitenx = bax + (i - 6) * (cdw + w);
			}
			else yy = bay;
			// Only the top card is hit-tested; its y is the row start plus (count - 1) steps, for
			// example +78 with 4 cards and h 26.
			siteny = yy + mai * h - h;
			if (mai > 0 && x >= sitenx && x < sitenx + cdw
							&& y >= siteny && y < siteny + cdh) {
				prsfl = true;
				chox = i;
				break;
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
		int x = e.getX() - zx, y = e.getY() - zy;
		int sitenx, siteny, mai, yy;
		int num, bfnum, nxnum, bfcd, nxcd;
		int canx = 0;
		for (int i = 0; i < 12; i++) {
			sitenx = bax + i * (cdw + w);
			mai = ba[0][i];
			if (i > 5) {
				yy = bay + cdh + h * 3 + 30;
				sitenx = bax + (i - 6) * (cdw + w);
			}
			else yy = bay;
			siteny = yy + mai * h - h;
			if (mai > 0 && x >= sitenx && x < sitenx + cdw
							&& y >= siteny && y < siteny + cdh) {
				canx = i;
				break;
			}
		}
		// Counts as a click only if the pointer moved under 7 pixels on each axis and the press
		// and release hit the same pile.
		sitenx = Math.abs(x - dr1stx);
		siteny = Math.abs(y - dr1sty);
		if (sitenx < 7 && siteny < 7 && prsfl && chox == canx) {
			if (!chofl) {
				bfx = canx;
				chofl = true;
			}
			else {
				chofl = false;
				bfnum = 0;
				// A second click on the same pile clears the selection; a click on another pile
				// tries the pair.
				if (bfx != canx) {
					num = ba[0][bfx];
					bfnum = ba[num][bfx];
					// Rank is (id - 1) % 13 + 1, so cards 1 and 14 both give 1 and form a pair.
					bfcd = (bfnum - 1) % 13 + 1;
					mai = ba[0][canx];
					nxnum = ba[mai][canx];
					nxcd = (nxnum - 1) % 13 + 1;
					if (nxcd == bfcd) {
						di[0] = bfnum;
						di[1] = nxnum;
						ba[mai][canx] = 0;
						ba[0][canx]--;
						ba[num][bfx] = 0;
						ba[0][bfx]--;
						// The first-selected pile is refilled before the second, so when only one
						// reserve card is left, it goes to pile bfx.
						if (ba[0][bfx] == 0 && honum > 0) {
							ba[0][bfx] = 1;
							ba[1][bfx] = ho[honum - 1];
							 honum--;
						}
						if (ba[0][canx] == 0 && honum > 0) {
							ba[0][canx] = 1;
							ba[1][canx] = ho[honum - 1];
							 honum--;
						}
						dinum = dinum + 2;
					}
				}
			}
		}
		finishfl = cardcheck();
		playgame(gbf);
	}

	public void mouseClicked(MouseEvent e) {
		int x = e.getX(), y = e.getY();
		int p = e.getButton();
		// Hint: a right-button click in the top-right corner (raw applet coordinates) counts, and
		// two in a row with no mouse movement between them trigger it.
		if (x > allx + 10 && y < 10 && p == 3) {
			hntcnt++;
			if (hntcnt == 2) {
				hntcnt = 0;
				hntfl = true;
				chofl = false;
				bfx = 0;
				cardcheck();
				playgame(gbf);
			}
		}
	}

	public void mouseMoved(MouseEvent e) {
		// Any movement cancels a pending hint count and ends hint mode.
		hntcnt = 0;
		hntfl = false;
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public boolean cardcheck() {
		int i, j;
		int[] dt = new int[12];
		int[] pn = new int[12];
		boolean chkfl = false;
		int num, n0, n = 0;
		for (i = 0; i < 12; i++) {
			num = ba[0][i];
			if (num > 0) {
				// Only the top card of each non-empty pile is collected, so dt indexes are
				// compacted; pn maps each back to its pile number.
				dt[n]= (ba[num][i] - 1) % 13 + 1;
				pn[n] = i;
				n++;
			}
		}
		if (n > 1) {
			// Compares every pair of collected ranks; in hint mode the later pile of the first
			// matching pair becomes the selection.
			for (i = 0; i < n - 1; i++) {
				n0 = dt[i];
				for (j = i + 1; j < n; j++) {
					if (n0 == dt[j]) {
						chkfl = true;
					if (hntfl) {
							bfx = pn[j];
							chofl = true;
						}
					// Forces both loops to end after the first match.
					j = n;
					i = n - 1;
					}
				}
			}
		}
		// With the message turned off, or once all cards are removed, the result is always true,
		// so the "cannot remove more" text is never drawn.
		if (!msgfl || dinum == 52) chkfl = true;
		return chkfl;
	}

	public Frame getFrame(){
		Container parent;
		// Walks up the container chain to the first Frame to own the dialog; returns null if none
		// is found.
		for (parent = getParent();
		(parent instanceof Frame) == false && parent != null;
		parent = parent.getParent()) ;
		return (Frame)parent;
	}
}
