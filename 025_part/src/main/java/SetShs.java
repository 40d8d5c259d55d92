/*
 * Builds a fixed-layout dialog with five checkbox groups, five buttons and a double-buffered
 * preview of the chosen card back. The constructor copies the current strhouse statics into the
 * boxes and backnum into bango. Next and back only move bango and repaint; execute copies every
 * group and bango into the statics, defaults writes fixed values, and both set chngfl before
 * hiding and disposing. Cancel and the window's close button leave the statics as they were.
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
 * Modal dialog that edits the shared static settings of strhouse: which card back to show, how
 * often the waste may be turned back, how columns build, what an empty column takes, which runs
 * may move, and whether the no-more-moves message appears. The result goes back through
 * strhouse.chngfl, which is set only by the execute and default buttons.
 */
class SetShs extends Dialog
	implements ActionListener,ItemListener {

	private static final long serialVersionUID = 1L;
	
	strhouse parent;

	private Button btok;
	private Button btcan;
	private Button btkt;
	private Button btnx;
	private Button btbf;

	private CheckboxGroup tegrp;
	private Checkbox cbteno;
	private Checkbox cbteyes;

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
	 * bango is the back index shown in the preview; picw and pich are the card size, used to
	 * centre the preview and place the arrow buttons.
	 */
	private int bango,picw,pich;
		
	//--------------------//
	// SetShs Constructor //
	//--------------------//
	public SetShs(Frame oya,String title,boolean modal){
		
		super(oya,title,modal);
		// The 460-pixel height leaves room for the option rows from y 190 to 400 below the
		// preview.
		setSize(440,460);	// ウィンドウのサイズ
		setResizable(false);

		picw = strhouse.cdw;
		pich = strhouse.cdh;
		bango  = strhouse.backnum;

		//--- 背景色および前景色の設定 ---//
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setLayout(null);

		tegrp = new CheckboxGroup();
		// tefl false is shown by "３回のみ" and true by "制限なし"; the group starts on the first box.
		add(cbteno = new Checkbox("３回のみ",tegrp,true));
		cbteno.setBounds(170,190,100,20);
		add(cbteyes = new Checkbox("制限なし",tegrp,false));
		cbteyes.setBounds(300,190,100,20);
		cbteno.addItemListener(this);
		cbteyes.addItemListener(this);

		stgrp = new CheckboxGroup();
		// stfl 0 to 3 map to cbst0 to cbst3 in order, over two rows of two boxes.
		add(cbst0 = new Checkbox("同スート数下がり",stgrp,true));
		cbst0.setBounds(170,220,115,20);
		add(cbst1 = new Checkbox("赤黒数下がり",stgrp,false));
		cbst1.setBounds(300,220,110,20);
		add(cbst2 = new Checkbox("同色数下がり",stgrp,false));
		cbst2.setBounds(170,250,115,20);
		add(cbst3 = new Checkbox("数下がりのみ",stgrp,false));
		cbst3.setBounds(300,250,110,20);
		cbst0.addItemListener(this);
		cbst1.addItemListener(this);
		cbst2.addItemListener(this);
		cbst3.addItemListener(this);
			
		bagrp = new CheckboxGroup();
		// bafl 0 to 2 map to cbba0 to cbba2; cbba0 sits alone on the right at y 280 and the other
		// two share the row at y 310.
		add(cbba0 = new Checkbox("不　可　能",bagrp,true));
		cbba0.setBounds(300,280,100,20);
		add(cbba1 = new Checkbox("Ｋ（１３）",bagrp,false));
		cbba1.setBounds(170,310,100,20);
		add(cbba2 = new Checkbox("何でも可能",bagrp,false));
		cbba2.setBounds(300,310,100,20);
		cbba0.addItemListener(this);
		cbba1.addItemListener(this);
		cbba2.addItemListener(this);

		sqgrp = new CheckboxGroup();
		// sqfl 0 to 2 map to cbsq0 to cbsq2, over the rows at y 340 and y 370.
		add(cbsq0 = new Checkbox("最上枚のみ",sqgrp,true));
		cbsq0.setBounds(170,340,100,20);
		add(cbsq1 = new Checkbox("シークエンス全体",sqgrp,false));
		cbsq1.setBounds(300,340,120,20);
		add(cbsq2 = new Checkbox("シークエンス内",sqgrp,false));
		cbsq2.setBounds(170,370,120,20);
		cbsq0.addItemListener(this);
		cbsq1.addItemListener(this);
		cbsq2.addItemListener(this);

		msgrp = new CheckboxGroup();
		// msgfl false is shown by "表示しない" and true by "表示する".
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
		// The arrow buttons sit on either side of the preview, half a card width out, level with
		// the middle of the card.
		btnx.setBounds(170+picw/2,pich/2+60,60,20);
		add(btbf = new Button("戻　る"));
		btbf.setBounds(70-picw/2,pich/2+60,60,20);
		btnx .addActionListener(this);
		btbf .addActionListener(this);


		//--- 現在の設定を反映 ---//
		if( strhouse.tefl==false ){
			cbteno.setState(true);
		}
		else if( strhouse.tefl==true ){
			cbteyes.setState(true);
		}

		if( strhouse.bafl==0 ){
			cbba0.setState(true);
		}
		else if( strhouse.bafl==1 ){
			cbba1.setState(true);
		}
		else if( strhouse.bafl==2 ){
			cbba2.setState(true);
		}

		if( strhouse.stfl==0 ){
			cbst0.setState(true);
		}
		else if( strhouse.stfl==1 ){
			cbst1.setState(true);
		}
		else if( strhouse.stfl==2 ){
			cbst2.setState(true);
		}
		else if( strhouse.stfl==3 ){
			cbst3.setState(true);
		}

		if( strhouse.sqfl==0 ){
			cbsq0.setState(true);
		}
		else if( strhouse.sqfl==1 ){
			cbsq1.setState(true);
		}
		else if( strhouse.sqfl==2 ){
			cbsq2.setState(true);
		}

		if( strhouse.msgfl==false ){
			msgno.setState(true);
		}
		else if( strhouse.msgfl==true ){
			msgys.setState(true);
		}

		addWindowListener(new DlDispose());

		//--- ウィンドウを中央に配置 ---//
		stdsz  = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the dialog on the screen using the size set above.
		setLocation(	(stdsz.width -getSize().width )/2,
				(stdsz.height-getSize().height)/2 );

	}

	public void paint(Graphics g) {

		stdsz= getSize();
		// A new offscreen image is made on each paint and copied to the screen in one call, so the
		// dialog is drawn without visible steps.
		stimgbf = createImage(stdsz.width,stdsz.height);
		stgbf   = stimgbf.getGraphics();

		stgbf.setColor(Color.lightGray);
		stgbf.fillRect(0,0,stdsz.width,stdsz.height);

		stgbf.setColor(Color.white);
		stgbf.drawRect(6,30,stdsz.width-13,stdsz.height-60);
		// One-pixel-high rectangles draw white rules between the option sections at y 212, 272,
		// 332, 392 and 422.
		stgbf.drawRect(25,212,396,1);
		stgbf.drawRect(25,272,396,1);
		stgbf.drawRect(25,332,396,1);
		stgbf.drawRect(25,392,396,1);
		stgbf.drawRect(25,422,396,1);

		stgbf.setColor(new Color(128,128,128));
		// Grey rules split the groups that take two rows, at y 242, 302 and 362, across the box
		// area from x 160.
		stgbf.drawLine(160,242,420,242);
		stgbf.drawLine(160,302,420,302);
		stgbf.drawLine(160,362,420,362);

		stgbf.setColor(Color.black);
		stgbf.setFont(new Font("TimesRoman",Font.BOLD,14));
		stgbf.drawString("裏 面 選 択", 150-picw/2, 50);

		stgbf.setFont(new Font("TimesRoman",Font.PLAIN,13));
		stgbf.drawString("手 札 使 用 回 数", 35, 205);
		stgbf.drawString("場札シークエンス", 35, 250);
		stgbf.drawString("場札空白への移動", 35, 310);
		stgbf.drawString("場 　内 　移 　動", 35, 370);
		stgbf.drawString("終 了 判 定 表 示", 35, 415);

		// bango stays between 0 and backmax-1 through the wrapping in actionPerformed, so it
		// always indexes backimg.
		stgbf.drawImage(strhouse.backimg[bango],150-picw/2, 60,this);

		g.drawImage(stimgbf,0,0,this);
	}
	/**
	 * Overriding update skips AWT's default clear of the background, since paint fills the whole
	 * area itself.
	 */
	public void update(Graphics g){
		paint(g);
	}

//----------//
// ボタン処理
//----------//
	public void actionPerformed(ActionEvent e) {
		boolean endfl = false;

		if( e.getSource() == btok ){
			// A CheckboxGroup keeps at most one box on, so each chain writes the one matching
			// value, or leaves its static as it was if no box is on.
			if( cbteno.getState()==true ){
				strhouse.tefl = false;
			}
			else if( cbteyes.getState()==true ){
				strhouse.tefl = true;
			}

			if( cbba0.getState()==true ){
				strhouse.bafl = 0;
			}
			else if( cbba1.getState()==true ){
				strhouse.bafl = 1;
			}
			else if( cbba2.getState()==true ){
				strhouse.bafl = 2;
			}
			
			if( cbst0.getState()==true ){
				strhouse.stfl = 0;
			}
			else if( cbst1.getState()==true ){
				strhouse.stfl = 1;
			}
			else if( cbst2.getState()==true ){
				strhouse.stfl = 2;
			}
			else if( cbst3.getState()==true ){
				strhouse.stfl = 3;
			}

			if( cbsq0.getState()==true ){
				strhouse.sqfl = 0;
			}
			else if( cbsq1.getState()==true ){
				strhouse.sqfl = 1;
			}
			else if( cbsq2.getState()==true ){
				strhouse.sqfl = 2;
			}

			if( msgno.getState()==true ){
				strhouse.msgfl = false;
			}
			else if( msgys.getState()==true ){
				strhouse.msgfl = true;
			}

			// The back chosen with the arrows is written only here; cancel drops it.
			strhouse.backnum = bango;
			endfl = true;
			// chngfl is left true for the caller to read; cancel and the arrow buttons never set
			// it.
			strhouse.chngfl = true;
		}
		else if( e.getSource() == btkt ){
			// Defaults restore back design 1, messages shown, two turns of the waste, and flag
			// values 2, 0 and 1, then close the dialog as OK does.
			strhouse.backnum = 1;
			endfl = true;
			strhouse.chngfl = true;

			strhouse.msgfl = true;
			strhouse.tefl  = false;
			strhouse.bafl  = 2;
			strhouse.stfl  = 0;
			strhouse.sqfl  = 1;
		}
		else if( e.getSource() == btcan ){
			endfl = true;
		}
		else if( e.getSource() == btnx ){
			// Wraps around: next from backmax-1 gives 0.
			bango++;
			if( bango == strhouse.backmax ){
				bango=0;
			}
		}
		else if( e.getSource() == btbf ){
			bango--;
			// Back from 0 wraps to backmax-1.
			if( bango <0 ){
				bango=strhouse.backmax-1;
			}
		}

		if( endfl==true ){
			// Hiding a modal dialog lets the call that showed it return; dispose then frees its
			// native resources.
			setVisible(false);
			dispose();
		}
		else{
			// The arrow buttons only change the preview, so the dialog stays open and repaints
			// with the new bango.
			repaint();
		}
	}
	/**
	 * The boxes are read only when execute is pressed, so a change of state needs no handling.
	 */
	public void itemStateChanged(ItemEvent e){
	}

	public void destroy() {
		// stgbf is the graphics of the most recent buffer made by paint.
		stgbf.dispose();
	}

	class DlDispose extends WindowAdapter {
		public void windowClosing(WindowEvent e) {
			// Closing from the window frame disposes the dialog without setting chngfl or any
			// setting, just like cancel.
			dispose();
		}
	}
}
