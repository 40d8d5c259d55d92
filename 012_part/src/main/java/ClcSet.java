/*
 * Builds the settings dialog and copies calculation's static flags into four two-box checkbox
 * groups. The chosen back design is held in the local bango, so browsing backs changes nothing
 * shared. paint draws the labels, separators and calculation.backimg[bango] into an off-screen
 * image, then copies that image to the screen. The two stepping buttons only move bango and
 * repaint. actionPerformed either writes the boxes and bango back to calculation, writes fixed
 * defaults, or closes without writing anything.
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

//##########  ClcSet  ########################

/**
 * Modal dialog that edits the shared static settings of calculation: the card back, whether the
 * foundations keep one suit, whether a waste top may move into an empty pile, whether covered
 * waste cards show their face, and whether the no-more-moves message appears. The result goes back
 * through calculation.chngfl, which is set only by the execute and default buttons.
 */
class ClcSet extends Dialog implements ActionListener,ItemListener{
	private static final long serialVersionUID = 1L;
	calculation parent;
	private Button btok,btcan,btkt,btnx,btbf;
	private CheckboxGroup stgrp,bagrp,dsgrp,msgrp;
	private Checkbox cbstno,cbstyes,cbbano,cbbayes,cbdsno,cbdsyes,msgno,msgys;
	/**
	 * Reused for two sizes: the screen size while centring in the constructor, then the dialog's
	 * own size on each paint.
	 */
	private Dimension stdsz;
	private Graphics stgbf;
	private Image stimgbf;
	/**
	 * bango indexes calculation.backimg and is kept in 0..backmax-1. picw and pich are the card
	 * width and height, used to place the back image and the two buttons beside it.
	 */
	private int bango,picw,pich;

	public ClcSet(Frame oya,String title,boolean modal){
		super(oya,title,modal);
		setSize(440,340);
		setResizable(false);
		picw=calculation.cdw;pich=calculation.cdh;
		bango=calculation.backnum;
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setLayout(null);

		//台札のスートのチェックボックスの表示
		stgrp=new CheckboxGroup();
		// The true passed here is only a starting state; the block after the buttons selects the
		// box that matches calculation's current flag.
		cbstno =new Checkbox("無　関　係",stgrp,true);  add(cbstno);
		cbstno.setBounds(170,190,100,20);
		cbstyes=new Checkbox("同スート",stgrp,false); add(cbstyes);
		cbstyes.setBounds(300,190,100,20);
		cbstno.addItemListener(this);
		cbstyes.addItemListener(this);

		//場札空白へ移動時の条件 チェックボックスの表示
		bagrp =new CheckboxGroup();
		cbbano =new Checkbox("不　可　能",bagrp,true);  add(cbbano);
		cbbano.setBounds(170,220,100,20);
		cbbayes=new Checkbox("可　　　能",bagrp,false); add(cbbayes);
		cbbayes.setBounds(300,220,100,20);
		cbbano.addItemListener(this);
		cbbayes.addItemListener(this);

		//重なったカードの表示 チェックボックスの表示
		dsgrp =new CheckboxGroup();
		cbdsno =new Checkbox("裏　向　き",dsgrp,true);  add(cbdsno);
		cbdsno.setBounds(170,250,100,20);
		cbdsyes=new Checkbox("表　向　き",dsgrp,false); add(cbdsyes);
		cbdsyes.setBounds(300,250,100,20);
		cbdsno.addItemListener(this);
		cbdsyes.addItemListener(this);

		//終了時メッセージ表示条件チェックボックスの表示
		msgrp=new CheckboxGroup();
		msgno =new Checkbox("表示しない",msgrp,true);  add(msgno);
		msgno.setBounds(170,280,100,20);
		msgys=new Checkbox("表示する",  msgrp,false);  add(msgys);
		msgys.setBounds(300,280,100,20);
		msgno.addItemListener(this);
		msgys.addItemListener(this);

		//ボタンの表示
		add(btok  = new Button("実　　　行"));  btok.setBounds(300,60,80,20);
		add(btkt  = new Button("既定値"));    btkt.setBounds(300,95,80,20);
		add(btcan = new Button("キャンセル"));btcan.setBounds(300,130,80,20);
		btok.addActionListener(this);  btkt.addActionListener(this);
		btcan.addActionListener(this);
		add(btnx = new Button("進　む"));
		// The back image spans x 150-picw/2 to 150+picw/2. This button starts 20 px right of it,
		// and the one below ends 20 px left of it (70-picw/2+60 = 130-picw/2). y pich/2+60 is the
		// image's vertical middle, since the image is drawn at y 60.
		btnx.setBounds(170+picw/2,pich/2+60,60,20);
		add(btbf = new Button("戻　る"));
		btbf.setBounds( 70-picw/2,pich/2+60,60,20);
		btnx.addActionListener(this);  btbf.addActionListener(this);

		//チェックボックスの初期設定
		if(calculation.stfl==false){
			cbstno.setState(true);
		}else if(calculation.stfl==true){
			cbstyes.setState(true);
		}
		if(calculation.bafl==false){
			cbbano.setState(true);
		}else if(calculation.bafl==true){
			cbbayes.setState(true);
		}
		if(calculation.dsfl==false){
			cbdsno.setState(true);
		}else if(calculation.dsfl==true){
			cbdsyes.setState(true);
		}
		if(calculation.msgfl==false){
			msgno.setState(true);
		}else if(calculation.msgfl==true){
			msgys.setState(true);
		}
		// Closing the window disposes the dialog the same way as cancel: no flag is written and
		// chngfl is left as it was.
		addWindowListener(new DlDispose());

		stdsz=Toolkit.getDefaultToolkit().getScreenSize();   //デフォルトスクリーンサイズの取得
		// For example, a 1920x1080 screen and this 440x340 dialog give the location (740,370).
		setLocation((stdsz.width-getSize().width)/2,
		    (stdsz.height-getSize().height)/2);              //中央に配置
	}

	public void paint(Graphics g){
		stdsz=getSize();
		// A fresh buffer the size of the dialog is made on every paint, so the whole image is
		// redrawn each time.
		stimgbf =createImage(stdsz.width,stdsz.height);     //画像バッファ
		stgbf=stimgbf.getGraphics();
		stgbf.setColor(Color.lightGray);
		stgbf.fillRect(0,0,stdsz.width,stdsz.height);       //背景の塗りつぶし
		stgbf.setColor(Color.white);
		// For the 440x340 dialog this frame spans x 6..433 and y 25..314. Each white line below
		// lies 2 px under one checkbox row, whose rows start at y 190, 220, 250 and 280 and are 20
		// px high.
		stgbf.drawRect(6,25,stdsz.width-13,stdsz.height-51);         //説明用パネル枠
		stgbf.drawLine(25,212,420,212);
		stgbf.drawLine(25,242,420,242);
		stgbf.drawLine(25,272,420,272);
		stgbf.drawLine(25,302,420,302);
		stgbf.setColor(Color.black);
		stgbf.setFont(new Font("TimesRoman",Font.BOLD,14));
		stgbf.drawString("裏 面 選 択",150-picw/2,50);
		stgbf.setFont(new Font("TimesRoman",Font.PLAIN,13));
		stgbf.drawString("台札のスート",              30,205);
		stgbf.drawString("場札空白への移動",      30,235);
		stgbf.drawString("重なったカード",          30,265);
		stgbf.drawString("終了判定表示",            30,295);

		stgbf.drawImage(calculation.backimg[bango],150-picw/2,60,this);

		g.drawImage(stimgbf,0,0,this);
	}

	/**
	 * update skips the usual background clear and goes straight to paint; the buffer covers the
	 * whole dialog, so nothing stale is left.
	 */
	public void update(Graphics g){
		paint(g);
	}

	public void actionPerformed(ActionEvent e){
		boolean endfl=false;

		// Reads each group from its first box, and falls to the second box only if the first is
		// not selected.
		if(e.getSource()==btok){
			if(cbstno.getState()){
				calculation.stfl=false;
			}else if(cbstyes.getState()){
				calculation.stfl=true;
			}
			if(cbbano.getState()){
				calculation.bafl=false;
			}else if(cbbayes.getState()){
				calculation.bafl=true;
			}
			if(cbdsno.getState()){
				calculation.dsfl=false;
			}else if(cbdsyes.getState()){
				calculation.dsfl=true;
			}
			if(msgno.getState()){
				calculation.msgfl=false;
			}else if(msgys.getState()){
				calculation.msgfl=true;
			}
			calculation.backnum=bango;
			// chngfl is the only sign that settings were applied. Cancel, window close and the
			// stepping buttons leave it unchanged.
			endfl=true;calculation.chngfl=true;
		}else if(e.getSource()==btkt){
			//既定値 (calculation.init と同じ)
			calculation.backnum=1;
			endfl=true;calculation.chngfl=true;
			calculation.dsfl=false;calculation.bafl=false;
			calculation.stfl=false;calculation.msgfl=true;
		}else if(e.getSource()==btcan){
			endfl=true;
		}else if(e.getSource()==btnx){
			// Pre-increment, then wrap: when bango is backmax-1 it reaches backmax and goes back
			// to 0.
			if(++bango==calculation.backmax) bango=0;
		}else if(e.getSource()==btbf){
			// Stepping back from 0 gives -1, which wraps to backmax-1.
			if(--bango<0) bango=calculation.backmax-1;
		}


		if(endfl){
			// Hiding the modal dialog lets the setVisible(true) call that showed it return on the
			// caller's thread.
			setVisible(false);  dispose();
		}else{
			repaint();
		}
	}

	/**
	 * Box changes are not acted on as they happen; the states are read only when the execute
	 * button is pressed.
	 */
	public void itemStateChanged(ItemEvent e){
	}

	/**
	 * Releases the Graphics of the buffer made by the most recent paint.
	 */
	public void destroy(){
		stgbf.dispose();
	}

	class DlDispose extends WindowAdapter{
		public void windowClosing(WindowEvent e){
			dispose();
		}
	}
}
