/*
 * Shows a modal dialog for aceup's settings: the constructor lays out four groups of radio boxes
 * and the buttons at fixed positions, selects the boxes matching aceup's static values, and
 * centres the dialog on the screen. paint draws the labels, rules and a preview of card back bango
 * off-screen and copies it to the window. actionPerformed handles every button: forward and back
 * change only the previewed back, execute copies each group's selection and the back into aceup's
 * statics, defaults writes fixed values, and execute, defaults and cancel close the dialog.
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

/**
 * Modal dialog that edits the shared static settings of aceup: the card back, the column
 * sequence rule, what an empty column takes, how much of a run may move, and whether the
 * no-more-moves message appears. The result goes back through aceup.chngfl, which is set only by
 * the execute and default buttons.
 */
class SetAcup extends Dialog
	implements ActionListener,ItemListener {

	private static final long serialVersionUID = 1L;
	
	aceup parent;

	private Button btok;
	private Button btcan;
	private Button btkt;
	private Button btnx;
	private Button btbf;

	private CheckboxGroup msgrp;
	private Checkbox msgno;
	private Checkbox msgys;

	private CheckboxGroup bagrp;
	private Checkbox cbba0;
	private Checkbox cbba1;
	private Checkbox cbba2;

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
	/**
	 * bango is the card back shown in the preview; picw and pich copy aceup's card size for
	 * placing the preview and the buttons beside it.
	 */
	private int bango,picw,pich;
		
	//---------------------//
	// SetAcup Constructor //
	//---------------------//
	public SetAcup(Frame oya,String title,boolean modal){
		
		super(oya,title,modal);
		setSize(440,430);	// ウィンドウのサイズ
		setResizable(false);

		picw = aceup.cdw;
		pich = aceup.cdh;
		bango  = aceup.backnum;

		//--- 背景色および前景色の設定 ---//
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setLayout(null);

		// Each group is created with its first box selected, which remains shown when aceup's
		// value matches no branch below.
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
			
		bagrp = new CheckboxGroup();
		add(cbba0 = new Checkbox("不　可　能",bagrp,true));
		cbba0.setBounds(300,250,100,20);
		add(cbba1 = new Checkbox("Ｋ（１３）",bagrp,false));
		cbba1.setBounds(170,280,100,20);
		add(cbba2 = new Checkbox("何でも可能",bagrp,false));
		cbba2.setBounds(300,280,100,20);
		cbba0.addItemListener(this);
		cbba1.addItemListener(this);
		cbba2.addItemListener(this);

		sqgrp = new CheckboxGroup();
		add(cbsq0 = new Checkbox("最上枚のみ",sqgrp,true));
		cbsq0.setBounds(170,310,100,20);
		add(cbsq1 = new Checkbox("シークエンス全体",sqgrp,false));
		cbsq1.setBounds(300,310,120,20);
		add(cbsq2 = new Checkbox("シークエンス内",sqgrp,false));
		cbsq2.setBounds(170,340,120,20);
		cbsq0.addItemListener(this);
		cbsq1.addItemListener(this);
		cbsq2.addItemListener(this);

		msgrp = new CheckboxGroup();
		add(msgno = new Checkbox("表示しない",msgrp,true));
		msgno.setBounds(170,370,100,20);
		add(msgys = new Checkbox("表示する",msgrp,false));
		msgys.setBounds(300,370,100,20);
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
		// The forward and back buttons sit on either side of the card preview drawn at x
		// 150-picw/2, so their positions follow the card size.
		btnx.setBounds(170+picw/2,pich/2+60,60,20);
		add(btbf = new Button("戻　る"));
		btbf.setBounds(70-picw/2,pich/2+60,60,20);
		btnx .addActionListener(this);
		btbf .addActionListener(this);


		//--- 現在の設定を反映 ---//
		if( aceup.bafl==0 ){
			cbba0.setState(true);
		}
		else if( aceup.bafl==1 ){
			cbba1.setState(true);
		}
		else if( aceup.bafl==2 ){
			cbba2.setState(true);
		}

		if( aceup.stfl==0 ){
			cbst0.setState(true);
		}
		else if( aceup.stfl==1 ){
			cbst1.setState(true);
		}
		else if( aceup.stfl==2 ){
			cbst2.setState(true);
		}
		else if( aceup.stfl==3 ){
			cbst3.setState(true);
		}

		if( aceup.sqfl==0 ){
			cbsq0.setState(true);
		}
		else if( aceup.sqfl==1 ){
			cbsq1.setState(true);
		}
		else if( aceup.sqfl==2 ){
			cbsq2.setState(true);
		}

		if( aceup.msgfl==false ){
			msgno.setState(true);
		}
		else if( aceup.msgfl==true ){
			msgys.setState(true);
		}

		// The close box disposes the dialog through DlDispose without writing any setting.
		addWindowListener(new DlDispose());

		//--- ウィンドウを中央に配置 ---//
		stdsz  = Toolkit.getDefaultToolkit().getScreenSize();
		// The dialog is centred on the screen; on a 1280 by 800 screen the 440 by 430 dialog goes
		// to (1280-440)/2 = 420, (800-430)/2 = 185.
		setLocation(	(stdsz.width -getSize().width )/2,
				(stdsz.height-getSize().height)/2 );

	}

	public void paint(Graphics g) {

		// A new off-screen image the size of the dialog is made on each paint.
		stdsz= getSize();
		// The whole dialog is drawn into an off-screen image first and copied in one call, so the
		// picture does not flicker.
		stimgbf = createImage(stdsz.width,stdsz.height);
		stgbf   = stimgbf.getGraphics();

		stgbf.setColor(Color.lightGray);
		stgbf.fillRect(0,0,stdsz.width,stdsz.height);

		stgbf.setColor(Color.white);
		stgbf.drawRect(6,30,stdsz.width-13,stdsz.height-60);
		// Thin white rules separate the groups, and the grey lines below split rows within a
		// group.
		stgbf.drawRect(25,242,396,1);
		stgbf.drawRect(25,302,396,1);
		stgbf.drawRect(25,362,396,1);
		stgbf.drawRect(25,392,396,1);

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
		stgbf.drawString("終 了 判 定 表 示", 35, 385);

		// The preview is aceup.backimg[bango]; forward and back keep bango between 0 and backmax-1
		// once it starts in that range.
		stgbf.drawImage(aceup.backimg[bango],150-picw/2, 60,this);

		g.drawImage(stimgbf,0,0,this);
	}
	public void update(Graphics g){
		paint(g);
	}

//----------//
// ボタン処理
//----------//
	public void actionPerformed(ActionEvent e) {
		boolean endfl = false;

		if( e.getSource() == btok ){
			// Each group has one box selected from the start, so each chain here writes exactly
			// one value.
			if( cbba0.getState()==true ){
				aceup.bafl = 0;
			}
			else if( cbba1.getState()==true ){
				aceup.bafl = 1;
			}
			else if( cbba2.getState()==true ){
				aceup.bafl = 2;
			}
			
			if( cbst0.getState()==true ){
				aceup.stfl = 0;
			}
			else if( cbst1.getState()==true ){
				aceup.stfl = 1;
			}
			else if( cbst2.getState()==true ){
				aceup.stfl = 2;
			}
			else if( cbst3.getState()==true ){
				aceup.stfl = 3;
			}

			if( cbsq0.getState()==true ){
				aceup.sqfl = 0;
			}
			else if( cbsq1.getState()==true ){
				aceup.sqfl = 1;
			}
			else if( cbsq2.getState()==true ){
				aceup.sqfl = 2;
			}

			if( msgno.getState()==true ){
				aceup.msgfl = false;
			}
			else if( msgys.getState()==true ){
				aceup.msgfl = true;
			}

			// The previewed back is kept only on OK; Cancel and the close box leave it as it was.
			aceup.backnum = bango;
			endfl = true;
			aceup.chngfl = true;
		}
		else if( e.getSource() == btkt ){
			// aceup's own defaults from init.
			aceup.backnum = 1;
			endfl = true;
			aceup.chngfl = true;

			aceup.msgfl = true;
			aceup.bafl  = 2;
			aceup.stfl  = 1;
			aceup.sqfl  = 2;
		}
		else if( e.getSource() == btcan ){
			endfl = true;
		}
		else if( e.getSource() == btnx ){
			// Forward wraps from backmax-1 to 0, and back wraps from 0 to backmax-1; with backmax
			// 4, forward from 3 gives 0.
			bango++;
			if( bango == aceup.backmax ){
				bango=0;
			}
		}
		else if( e.getSource() == btbf ){
			bango--;
			if( bango <0 ){
				bango=aceup.backmax-1;
			}
		}

		// Execute, defaults and cancel close the dialog; forward and back only repaint it to show
		// the new preview.
		if( endfl==true ){
			setVisible(false);
			dispose();
		}
		else{
			repaint();
		}
	}
	/**
	 * Selections are not acted on as they change; they are read only when the execute button is
	 * pressed.
	 */
	public void itemStateChanged(ItemEvent e){
	}

	public void destroy() {
		// stgbf is the graphics of the image made by the latest paint.
		stgbf.dispose();
	}

	/**
	 * Closing the window disposes the dialog without saving anything, the same as Cancel.
	 */
	class DlDispose extends WindowAdapter {
		public void windowClosing(WindowEvent e) {
			dispose();
		}
	}
}
