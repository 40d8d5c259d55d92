/*
 * A modal settings dialog for the doublets game: it previews card-back images and picks whether
 * the "no more moves" message is shown. The constructor copies the current card size, back index
 * and message flag from doublets' static fields and lays out fixed-position components. The
 * forward and back buttons only change the local index bango and repaint the preview. Execute and
 * Default write into doublets.backnum and doublets.msgfl and set doublets.chngfl, which the caller
 * reads after the modal dialog returns. Cancel and the window close box leave those fields
 * untouched.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SetDbl extends Dialog implements ActionListener, ItemListener {

private static final long serialVersionUID = 1L;
	doublets parent;
	private Button btok, btcan, btkt, btnx, btbf;
	private CheckboxGroup msgrp;
	private Checkbox msgno, msgys;

	private Dimension stdsz;
	private Graphics stgbf;
	private Image stimgbf;
	private int bango, picw, pich;

	/**
	 * picw and pich must already hold the card size computed by doublets.run, because the preview
	 * and the navigation buttons are placed from them.
	 */
	public SetDbl(Frame oya, String title, boolean modal) {
		super(oya, title, modal);
		setSize (440, 250);
		setResizable (false);
		picw = doublets.cdw;
		pich = doublets.cdh;
		bango = doublets.backnum;
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setLayout(null);

		msgrp = new CheckboxGroup();
		add(msgno = new Checkbox("表示しない", msgrp, true));		//msgfl = false
		msgno.setBounds (170, 190, 100, 20);
		add(msgys = new Checkbox("表示する", msgrp, false));		//msgfl = true
		msgys.setBounds (300, 190, 100, 20);
		msgno.addItemListener (this);
		msgys.addItemListener (this);

		add(btok = new Button("実　　　行"));
		btok.setBounds (300, 60, 80, 20);
		add(btkt = new Button("既定値"));
		btkt.setBounds (300, 95, 80, 20);
		add(btcan = new Button("キャンセル"));
		btcan.setBounds (300, 130, 80, 20);
		btok.addActionListener (this);
		btkt.addActionListener (this);
		btcan.addActionListener (this);

		add(btnx = new Button("進　む"));
		// The two buttons flank the preview drawn at x = 150 - picw/2; with picw 70 the image
		// spans 115 to 185, Next starts at 205, and Back runs from 35 to 95.
		btnx.setBounds (170 + picw/2, pich/2 + 60, 60, 20);
		add(btbf = new Button("戻　る"));
		btbf.setBounds (70 - picw/2, pich/2 + 60, 60, 20);
		btnx.addActionListener (this);
		btbf.addActionListener (this);

		// The radio pair starts out matching the current setting, so Execute without touching it
		// keeps msgfl unchanged.
		if (!doublets.msgfl) msgno.setState (true);
		else if (doublets.msgfl) msgys.setState (true);

		addWindowListener(new DlDispose());
		// Centres the fixed 440x250 dialog on screen; on a 1920-pixel-wide screen x = (1920 - 440)
		// / 2 = 740.
		stdsz = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation ( (stdsz.width - getSize().width) / 2,
			(stdsz.height - getSize().height) / 2);
	}

	/**
	 * Rebuilds an offscreen image at the current size on every paint, draws the frame, captions
	 * and the back image at index bango into it, and then copies it to the screen in one step.
	 */
	public void paint(Graphics g) {
		stdsz = getSize();
		stimgbf = createImage(stdsz.width, stdsz.height);
		stgbf = stimgbf.getGraphics();

		stgbf.setColor(Color.lightGray);
		stgbf.fillRect(0, 0, stdsz.width, stdsz.height);
		stgbf.setColor(Color.white);
		stgbf.drawRect(6, 30, stdsz.width - 13, stdsz.height - 60);
		stgbf.drawRect(25, 212, 396, 1);

		stgbf.setColor(Color.black);
		stgbf.setFont(new Font("TimesRoman", Font.BOLD, 14));
		stgbf.drawString("裏 面 選 択", 150 - picw/2, 50);
		stgbf.setFont(new Font("TimesRoman", Font.PLAIN, 13));
		stgbf.drawString("終 了 判 定 表 示", 35, 205);

		stgbf.drawImage(doublets.backimg[bango], 150 - picw/2, 60, this);
		g.drawImage(stimgbf,0,0,this);
	}

	/**
	 * Skips the default clear-then-paint so the preview does not flicker when repaint is called
	 * after each Next or Back.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * endfl decides whether the dialog closes or only repaints; only Execute, Default and Cancel
	 * close it.
	 */
	public void actionPerformed(ActionEvent e) {
		boolean endfl = false;
		if (e.getSource() == btok) {
			if (msgno.getState()) doublets.msgfl = false;
			else if (msgys.getState()) doublets.msgfl = true;
			doublets.backnum = bango;
			endfl = true;
			doublets.chngfl = true;
		}
		else if (e.getSource() == btkt) { 		//既定値
			doublets.backnum = 1;
			endfl = true;
			doublets.chngfl = true;
			doublets.msgfl = true;
		}
		else if (e.getSource() == btcan) endfl = true;

		else if (e.getSource() == btnx) {
			bango++;
			// Cycles through the backmax backs; with backmax 5, Next from 4 wraps to 0 and Back
			// from 0 wraps to 4.
			if (bango == doublets.backmax) bango = 0;
		}
		else if (e.getSource() == btbf) {
			bango--;
			if (bango < 0) bango = doublets.backmax - 1;
		}
		if (endfl) {
			setVisible(false);
			dispose();
		}
		else repaint();
	}

	public void itemStateChanged(ItemEvent e) {
	}

	public void destroy() {
		stgbf.dispose();
	}

	/**
	 * Closing from the title bar disposes without setting chngfl, so the game is not redealt.
	 */
	class DlDispose extends WindowAdapter {
		public void windowClosing(WindowEvent e) {
			dispose();
		}
	}
}
