/*
 * Lets the user review and change game settings that are held as static fields on scorpion, and
 * pick a card-back image. The constructor lays out radio groups and buttons at fixed coordinates
 * and preselects each group from the current static values. paint redraws the frame, the section
 * labels and the chosen back image through an offscreen buffer. actionPerformed copies the radio
 * states and back index into scorpion on execute, writes a fixed set of values on default, changes
 * nothing on cancel, and otherwise steps the back index and repaints. Execute and default also set
 * scorpion.chngfl before closing.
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

class SetScp extends Dialog implements ActionListener, ItemListener {

	private static final long serialVersionUID = 1L;

	// 本体
	scorpion parent;
	
	// ボタン
	private Button btok;
	private Button btcan;
	private Button btkt;
	private Button btnx;
	private Button btbf;

	// その他
	private CheckboxGroup bagrp;
	private Checkbox cbba0, cbba1, cbba2;
	private CheckboxGroup sqgrp;
	private Checkbox cbsq0, cbsq1, cbsq2;
	private CheckboxGroup tegrp;
	private Checkbox cbteno, cbteyes;
	private CheckboxGroup msgrp;
	private Checkbox msgno, msgys;

	// 作業用
	private Dimension stdsz;
	private Graphics stgbf;
	private Image stimgbf;
	/**
	 * Working copy of scorpion.backnum. The next and back buttons change it, and only execute
	 * copies it back, so cancel or closing the window discards the choice.
	 */
	private int bango;
	private int picw, pich;

	// コンストラクタ
	public SetScp(Frame oya, String title, boolean modal)
	{
		super(oya, title, modal);
		setSize(440, 400);
		setResizable(false);

		// Read once here. The back image, its title and the two stepping buttons are centred on
		// half the picture width: picw 70 puts the image at x=115, back at x=35 and next at x=205.
		picw = scorpion.cdw;	pich = scorpion.cdh;
		bango = scorpion.backnum;

	// 色を指定
		setBackground(Color.lightGray);
		setForeground(Color.black);

	// 部品は座標で配置する
		setLayout(null);

	// 手札、場札への移動枚数
		tegrp = new CheckboxGroup();
		cbteno = new Checkbox("1枚ずつ", tegrp, true);
		add(cbteno);
		cbteno.setBounds(170, 190, 115, 20);
		cbteyes = new Checkbox("全　　て", tegrp, false);
		add(cbteyes);
		cbteyes.setBounds(300, 190, 110, 20);
		cbteno.addItemListener(this);
		cbteyes.addItemListener(this);

	// 場札空白への移動
		bagrp = new CheckboxGroup();
		cbba0 = new Checkbox("移動不可", bagrp, true);
		add(cbba0);
		cbba0.setBounds(300, 220, 115, 20);
		cbba1 = new Checkbox("Ｋ（１３）のみ", bagrp, false);
		add(cbba1);
		cbba1.setBounds(170, 250, 110, 20);
		cbba2 = new Checkbox("任　　　意", bagrp, false);
		add(cbba2);
		cbba2.setBounds(300, 250, 115, 20);
		cbba0.addItemListener(this);
		cbba1.addItemListener(this);
		cbba2.addItemListener(this);

	// シークエンス
		sqgrp = new CheckboxGroup();
		cbsq0 = new Checkbox("最上枚のみ", sqgrp, true);
		add(cbsq0);
		cbsq0.setBounds(300, 280, 100, 20);
		cbsq1 = new Checkbox("シークエンス全体", sqgrp, false);
		add(cbsq1);
		cbsq1.setBounds(170, 310, 120, 20);
		cbsq2 = new Checkbox("どこからでも可", sqgrp, false);
		add(cbsq2);
		cbsq2.setBounds(300, 310, 120, 20);
		cbsq0.addItemListener(this);
		cbsq1.addItemListener(this);
		cbsq2.addItemListener(this);

	// 終了時表示
		msgrp = new CheckboxGroup();
		msgno = new Checkbox("表示しない", msgrp, true);
		add(msgno);
		msgno.setBounds(170, 340, 100, 20);
		msgys = new Checkbox("表示する", msgrp, false);
		add(msgys);
		msgys.setBounds(300, 340, 100, 20);
		msgno.addItemListener(this);
		msgys.addItemListener(this);

	// ボタン
		add(btok = new Button("実　　　行"));
		btok.setBounds(300, 60, 80, 20);
		add(btkt = new Button("既定値"));
		btkt.setBounds(300, 95, 80, 20);
		add(btcan = new Button("キャンセル"));
		btcan.setBounds(300, 130, 80, 20);
		btok.addActionListener(this);
		btkt.addActionListener(this);
		btcan.addActionListener(this);
	// 裏面選択用
		add(btnx = new Button("進　む"));
		btnx.setBounds(170 + (picw / 2), (pich / 2) + 60, 60, 20);
		add(btbf = new Button("戻　る"));
		btbf.setBounds(70 - (picw / 2), (pich / 2) + 60, 60, 20);
		btnx.addActionListener(this);
		btbf.addActionListener(this);

	// 表示
		if(scorpion.bafl == 0){
			cbba0.setState(true);
		} else if(scorpion.bafl == 1){
			cbba1.setState(true);
		} else if(scorpion.bafl == 2){
			cbba2.setState(true);
		}
		if(scorpion.sqfl == 0){
			cbsq0.setState(true);
		} else if (scorpion.sqfl == 1){
			cbsq1.setState(true);
		} else if (scorpion.sqfl == 2){
			cbsq2.setState(true);
		}
		if(scorpion.tefl == false){
			cbteno.setState(true);
		} else if(scorpion.tefl == true){
			cbteyes.setState(true);
		}
		if(scorpion.msgfl == false){
			msgno.setState(true);
		} else if(scorpion.msgfl == true){
			msgys.setState(true);
		}

		// Closing from the title bar only disposes the dialog, so nothing is written to scorpion,
		// the same as cancel.
		addWindowListener(new DlDispose());
		// 中央化
		stdsz = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((stdsz.width - getSize().width) / 2,
				(stdsz.height - getSize().height) / 2);
	}

	// 画面表示のための関数(実際の描画はバッファで行う)
	public void paint(Graphics g)
	{
	// 作業用変数準備
		// イメージバッファと書き込み用変数を準備する
		stdsz = getSize();
		// A new buffer is built on every paint because the dialog cannot be resized, and the whole
		// picture is redrawn each time anyway.
		stimgbf = createImage(stdsz.width, stdsz.height);
		stgbf = stimgbf.getGraphics();

	// 背景を灰色で塗る
		stgbf.setColor(Color.lightGray);
		stgbf.fillRect(0, 0, stdsz.width, stdsz.height);

	// 枠(白)を書く
		stgbf.setColor(Color.white);
		stgbf.drawRect(6, 30, stdsz.width - 13, stdsz.height - 60);
		// A rectangle one pixel high draws as a two-line rule that divides the settings sections.
		stgbf.drawRect(25, 212, 396, 1);
		stgbf.drawRect(25, 272, 396, 1);
		stgbf.drawRect(25, 332, 396, 1);
		stgbf.drawRect(25, 362, 396, 1);

		stgbf.setColor(new Color(128, 128, 128));
		stgbf.drawLine(160, 242, 420, 242);
		stgbf.drawLine(160, 302, 420, 302);

	// タイトル(黒)
		stgbf.setColor(Color.black);
		stgbf.setFont(new Font("TimesRoman", Font.BOLD, 14));
		stgbf.drawString("裏 面 選 択", 150 - (picw / 2), 50);
	// 分類
		stgbf.setFont(new Font("TimesRoman", Font.PLAIN, 13));
		stgbf.drawString("手札、場札への移動", 35, 205);
		stgbf.drawString("場札空白への移動", 35, 250);
		stgbf.drawString("場　 内　 移　 動", 35, 310);
		stgbf.drawString("終 了 判 定 表 示", 35, 355);
	// 裏面画像描画
		stgbf.drawImage(scorpion.backimg[bango], 150 - (picw / 2), 60, this);
	// イメージバッファ画面に転送
		g.drawImage(stimgbf, 0, 0, this);
	}

	// 再描画を行う
	public void update(Graphics g)
	{
		// Skips the default background clear, because paint covers the whole area from the buffer,
		// so the image does not flicker.
		paint(g);
	}

	// 後片付け
	public void destroy()
	{
		// Releases only the graphics of the buffer made by the latest paint.
		stgbf.dispose();
	}

	public void actionPerformed(ActionEvent e)
	{
		boolean endfl = false;
		if(e.getSource() == btok){
			// A CheckboxGroup lets at most one box be selected, so the first true state in each
			// chain gives the stored value.
			if(cbba0.getState() == true){
				scorpion.bafl = 0;
			} else if(cbba1.getState() == true){
				scorpion.bafl = 1;
			} else if (cbba2.getState() == true){
				scorpion.bafl = 2;
			}
			if(cbsq0.getState() == true){
				scorpion.sqfl = 0;
			} else if(cbsq1.getState() == true){
				scorpion.sqfl = 1;
			} else if (cbsq2.getState() == true){
				scorpion.sqfl = 2;
			}
			if(cbteno.getState() == true){
				scorpion.tefl = false;
			} else if(cbteyes.getState() == true){
				scorpion.tefl = true;
			}
			if(msgno.getState() == true){
				scorpion.msgfl = false;
			} else if(msgys.getState() == true){
				scorpion.msgfl = true;
			}
			scorpion.backnum = bango;
			endfl = true;
			scorpion.chngfl = true;
		} else if(e.getSource() == btkt){
			// Fixed defaults that ignore the current checkboxes and the back image picked in the
			// dialog.
			scorpion.bafl = 1; 
			scorpion.sqfl = 2;
			scorpion.tefl = true;
			scorpion.backnum = 1;
			endfl = true;
			scorpion.chngfl = true;
			scorpion.msgfl = true;
		} else if(e.getSource() == btcan){
			endfl = true;
		} else if(e.getSource() == btnx){
			// Wraps around both ways. With backmax 4, next from 3 gives 0, and back from 0 gives
			// 3.
			bango++;
			if(bango == scorpion.backmax){
				bango = 0;
			}
		} else if(e.getSource() == btbf){
			bango--;
			if(bango < 0){
				bango = scorpion.backmax - 1;
			}
		}
		// Hide, then dispose, for the three closing buttons. The stepping buttons only repaint to
		// show the new back.
		if(endfl == true){
			setVisible(false);
			dispose();
		} else{
			repaint();
		}
	}

	/**
	 * Left empty, so radio clicks change nothing until execute reads every group.
	 */
	public void itemStateChanged(ItemEvent e){

	}

	// ウィンドウを閉じるアクションの作成
	class DlDispose extends WindowAdapter
	{
		public void windowClosing(WindowEvent f)
		{
			dispose();
		}
	}
}
