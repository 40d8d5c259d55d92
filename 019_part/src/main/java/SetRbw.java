/*
 * Shows a modal options dialog for rainbow with fixed-position controls and a preview of a card
 * back, and copies the chosen options into rainbow's static fields. Five CheckboxGroups each hold
 * one option. The constructor first selects one box per group and then selects the box matching
 * the current static, so a static holding none of the listed values leaves the first box selected.
 * bango is a local copy of the back index that 進む and 戻る cycle. Statics change only on 実行 or 既定値,
 * and those two and キャンセル all hide and dispose the dialog.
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

//---------------//
// SetRbw Dialog //
//---------------//
/**
 * Modal dialog that edits the shared static settings of rainbow: which card back to show, the
 * column sequence, what may go into an empty column, how much of a column may move, whether the
 * stock may be turned again, and whether the no-more-moves message appears. The result goes back
 * through rainbow.chngfl, which is set only by the execute and default buttons.
 */
class SetRbw extends Dialog
	implements ActionListener,ItemListener {

	private static final long serialVersionUID = 1L;
	
	rainbow parent;

	private Button btok;
	private Button btcan;
	private Button btkt;
	private Button btnx;
	private Button btbf;

	private CheckboxGroup msgrp;
	private Checkbox msgno;
	private Checkbox msgys;

	private CheckboxGroup tegrp;
	private Checkbox cbte1;
	private Checkbox cbteno;

	private CheckboxGroup bagrp;
	private Checkbox cbba1;
	private Checkbox cbba2;
	private Checkbox cbba3;

	private CheckboxGroup sqgrp;
	private Checkbox cbsq0;
	private Checkbox cbsq1;
	private Checkbox cbsq2;

	private CheckboxGroup stgrp;
	private Checkbox cbst0;
	private Checkbox cbst1;
	private Checkbox cbst2;
	private Checkbox cbst3;
	
	private Dimension stdsz;
	private Graphics stgbf;
	private Image stimgbf;
	private int bango,picw,pich;
		
	//--------------------//
	// SetRbw Constructor //
	//--------------------//
	public SetRbw(Frame oya,String title,boolean modal){
		
		super(oya,title,modal);
		setSize(440,460);	// ウィンドウのサイズ
		setResizable(false);

		picw = rainbow.cdw;
		pich = rainbow.cdh;
		// bango is a copy, so browsing backs leaves backnum unchanged until 実行.
		bango  = rainbow.backnum;

		//--- 背景色および前景色の設定 ---//
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setLayout(null);

		// The four boxes stand for stfl 0..3 in this order. Both the constructor and
		// actionPerformed use the same mapping.
		stgrp = new CheckboxGroup();
		add(cbst0 = new Checkbox("同スート数下がり",stgrp,true));
		cbst0.setBounds(170,190,115,20);
		add(cbst1 = new Checkbox("赤黒数下がり",stgrp,false));
		cbst1.setBounds(300,190,110,20);
		add(cbst2 = new Checkbox("同色数下がり",stgrp,false));
		cbst2.setBounds(170,220,115,20);
		add(cbst3 = new Checkbox("数下がりのみ",stgrp,false));
		cbst3.setBounds(300,220,110,20);
		cbst0.addItemListener(this);
		cbst1.addItemListener(this);
		cbst2.addItemListener(this);
		cbst3.addItemListener(this);
			
		// These map to bafl 1..3; there is no box for 0.
		bagrp = new CheckboxGroup();
		add(cbba1 = new Checkbox("Ｋ（１３）のみ",bagrp,true));
		cbba1.setBounds(300,250,120,20);
		add(cbba2 = new Checkbox("何でも可能",bagrp,false));
		cbba2.setBounds(170,280,100,20);
		add(cbba3 = new Checkbox("台札開始の一つ下",bagrp,false));
		cbba3.setBounds(300,280,120,20);
		cbba1.addItemListener(this);
		cbba2.addItemListener(this);
		cbba3.addItemListener(this);

		// These map to sqfl 0, 1 and 2 in order.
		sqgrp = new CheckboxGroup();
		add(cbsq0 = new Checkbox("最上枚のみ",sqgrp,true));
		cbsq0.setBounds(170,310,100,20);
		add(cbsq1 = new Checkbox("列全体のみ",sqgrp,false));
		cbsq1.setBounds(300,310,120,20);
		add(cbsq2 = new Checkbox("途中からでも可",sqgrp,false));
		cbsq2.setBounds(170,340,120,20);
		cbsq0.addItemListener(this);
		cbsq1.addItemListener(this);
		cbsq2.addItemListener(this);

		// The first box means tefl true and the second false.
		tegrp = new CheckboxGroup();
		add(cbte1 = new Checkbox("１回のみ",tegrp,true));
		cbte1.setBounds(170,370,100,20);
		add(cbteno = new Checkbox("制限なし",tegrp,false));
		cbteno.setBounds(300,370,100,20);
		cbte1.addItemListener(this);
		cbteno.addItemListener(this);

		// The first box means msgfl false and the second true.
		msgrp = new CheckboxGroup();
		add(msgno = new Checkbox("表示しない",msgrp,true));
		msgno.setBounds(170,400,100,20);
		add(msgys = new Checkbox("表示する",msgrp,false));
		msgys.setBounds(300,400,100,20);
		msgno.addItemListener(this);
		msgys.addItemListener(this);

		//--- ボタンの設定 ---//
		add(btok  = new Button("実　　　行"));
		btok.setBounds(300,60,80,20);
		add(btkt  = new Button("既定値"));
		btkt.setBounds(300,95,80,20);
		add(btcan = new Button("キャンセル"));
		btcan.setBounds(300,130,80,20);
		btok .addActionListener(this);
		btkt .addActionListener(this);
		btcan.addActionListener(this);

		add(btnx = new Button("進　む"));
		// Both arrows sit level with the middle of the preview, one on each side of it: 170 +
		// picw/2 and 70 - picw/2.
		btnx.setBounds(170+picw/2,pich/2+60,60,20);
		add(btbf = new Button("戻　る"));
		btbf.setBounds(70-picw/2,pich/2+60,60,20);
		btnx .addActionListener(this);
		btbf .addActionListener(this);


		//--- 現在の設定を反映 ---//
		if( rainbow.bafl==1 ){
			cbba1.setState(true);
		}
		else if( rainbow.bafl==2 ){
			cbba2.setState(true);
		}
		else if( rainbow.bafl==3 ){
			cbba3.setState(true);
		}

		if( rainbow.stfl==0 ){
			cbst0.setState(true);
		}
		else if( rainbow.stfl==1 ){
			cbst1.setState(true);
		}
		else if( rainbow.stfl==2 ){
			cbst2.setState(true);
		}
		else if( rainbow.stfl==3 ){
			cbst3.setState(true);
		}

		if( rainbow.sqfl==0 ){
			cbsq0.setState(true);
		}
		else if( rainbow.sqfl==1 ){
			cbsq1.setState(true);
		}
		else if( rainbow.sqfl==2 ){
			cbsq2.setState(true);
		}

		// tefl and msgfl are boolean, so one of their two branches always runs.
		if( rainbow.tefl==true ){
			cbte1.setState(true);
		}
		else if( rainbow.tefl==false ){
			cbteno.setState(true);
		}

		if( rainbow.msgfl==false ){
			msgno.setState(true);
		}
		else if( rainbow.msgfl==true ){
			msgys.setState(true);
		}

		addWindowListener(new DlDispose());

		//--- ウィンドウを中央に配置 ---//
		stdsz  = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the 440 x 460 window on the screen.
		setLocation(	(stdsz.width -getSize().width )/2,
				(stdsz.height-getSize().height)/2 );

	}

	public void paint(Graphics g) {

		stdsz= getSize();
		// A fresh buffer is made at the dialog's current size on every paint.
		stimgbf = createImage(stdsz.width,stdsz.height);
		stgbf   = stimgbf.getGraphics();

		stgbf.setColor(Color.lightGray);
		stgbf.fillRect(0,0,stdsz.width,stdsz.height);

		stgbf.setColor(Color.white);
		// The white frame and the one-pixel-high rectangles mark off the rows of options. The grey
		// lines below split the two-row groups between their rows.
		stgbf.drawRect(6,30,stdsz.width-13,stdsz.height-60);
		stgbf.drawRect(25,242,396,1);
		stgbf.drawRect(25,302,396,1);
		stgbf.drawRect(25,362,396,1);
		stgbf.drawRect(25,392,396,1);
		stgbf.drawRect(25,422,396,1);

		stgbf.setColor(new Color(128,128,128));
		stgbf.drawLine(160,212,420,212);
		stgbf.drawLine(160,272,420,272);
		stgbf.drawLine(160,332,420,332);

		stgbf.setColor(Color.black);
		stgbf.setFont(new Font("TimesRoman",Font.BOLD,14));
		stgbf.drawString("裏 面 選 択", 150-picw/2, 50);

		stgbf.setFont(new Font("TimesRoman",Font.PLAIN,13));
		stgbf.drawString("場札シークエンス", 35, 220);
		stgbf.drawString("場札空白への移動", 35, 280);
		stgbf.drawString("場 　内 　移 　動", 35, 340);
		stgbf.drawString("山 札 の 再 使 用", 35, 385);
		stgbf.drawString("終 了 判 定 表 示", 35, 415);

		// The preview shows back bango, not the saved backnum.
		stgbf.drawImage(rainbow.backimg[bango],150-picw/2, 60,this);

		g.drawImage(stimgbf,0,0,this);
	}

	public void update(Graphics g){
		// Skips the default background fill, since paint covers the whole area.
		paint(g);
	}

//----------//
// ボタン処理
//----------//
	public void actionPerformed(ActionEvent e) {
		boolean endfl = false;

		if( e.getSource() == btok ){
			// Each group is read in box order and the first selected box decides the value.
			if( cbba1.getState()==true ){
				rainbow.bafl = 1;
			}
			else if( cbba2.getState()==true ){
				rainbow.bafl = 2;
			}
			else if( cbba3.getState()==true ){
				rainbow.bafl = 3;
			}
			
			if( cbst0.getState()==true ){
				rainbow.stfl = 0;
			}
			else if( cbst1.getState()==true ){
				rainbow.stfl = 1;
			}
			else if( cbst2.getState()==true ){
				rainbow.stfl = 2;
			}
			else if( cbst3.getState()==true ){
				rainbow.stfl = 3;
			}

			if( cbsq0.getState()==true ){
				rainbow.sqfl = 0;
			}
			else if( cbsq1.getState()==true ){
				rainbow.sqfl = 1;
			}
			else if( cbsq2.getState()==true ){
				rainbow.sqfl = 2;
			}

			if( cbte1.getState()==true ){
				rainbow.tefl = true;
			}
			else if( cbteno.getState()==true ){
				rainbow.tefl = false;
			}

			if( msgno.getState()==true ){
				rainbow.msgfl = false;
			}
			else if( msgys.getState()==true ){
				rainbow.msgfl = true;
			}

			// The previewed back is written only here, together with the boxes.
			rainbow.backnum = bango;
			endfl = true;
			rainbow.chngfl = true;
		}
		else if( e.getSource() == btkt ){
			//  既定値
			rainbow.backnum = 1;
			endfl = true;
			rainbow.chngfl = true;

			rainbow.msgfl = true;
			rainbow.tefl  = true;
			rainbow.bafl  = 2;
			rainbow.stfl  = 3;
			rainbow.sqfl  = 1;
		}
		else if( e.getSource() == btcan ){
			endfl = true;
		}
		else if( e.getSource() == btnx ){
			bango++;
			// Wraps at both ends. From backmax - 1, 進む gives 0, and from 0, 戻る gives backmax - 1.
			if( bango == rainbow.backmax ){
				bango=0;
			}
		}
		else if( e.getSource() == btbf ){
			bango--;
			if( bango <0 ){
				bango=rainbow.backmax-1;
			}
		}

		if( endfl==true ){
			// Hiding the modal dialog lets the call that showed it return, and dispose releases
			// the window.
			setVisible(false);
			dispose();
		}
		else{
			repaint();
		}
	}
	/**
	 * Box changes are not handled as they happen; actionPerformed reads the boxes only when 実行 is
	 * pressed.
	 */
	public void itemStateChanged(ItemEvent e){
	}

	public void destroy() {
		stgbf.dispose();
	}

	/**
	 * Closing the window disposes it without writing any static, the same as キャンセル.
	 */
	class DlDispose extends WindowAdapter {
		public void windowClosing(WindowEvent e) {
			dispose();
		}
	}
}
