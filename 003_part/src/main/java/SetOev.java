/*
 * A settings dialog that lets the user browse card back images and pick three two-way options,
 * writing the results into static fields of oddeven. The constructor places radio groups and
 * buttons at fixed positions and presets them from oddeven.tefl, bafl and msgfl. The next and back
 * buttons only change the previewed back index and repaint. OK copies the checkbox states and the
 * chosen back to oddeven, the default button writes fixed values, and cancel or the window close
 * button leaves them alone.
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

//##########  SetOev  ########################

class SetOev extends Dialog implements ActionListener,ItemListener{
	private static final long serialVersionUID = 1L;
	oddeven parent;
	private Button btok,btcan,btkt,btnx,btbf;
	private CheckboxGroup tegrp,bagrp,msgrp;
	private Checkbox cbteno,cbteyes,cbbano,cbbayes,msgno,msgys;
	private Dimension stdsz;
	private Graphics stgbf;
	private Image stimgbf;
	/**
	 * bango is the previewed back index; it stays local until OK copies it to oddeven.backnum, so
	 * browsing and then cancelling changes nothing.
	 */
	private int bango,picw,pich;

	public SetOev(Frame oya,String title,boolean modal){
		super(oya,title,modal);
		setSize(440,310);
		setResizable(false);
		picw=oddeven.cdw;pich=oddeven.cdh;
		bango=oddeven.backnum;
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setLayout(null);

		//手札使用回数のチェックボックスの表示
		tegrp=new CheckboxGroup();
		cbteno =new Checkbox("２回のみ",tegrp,true);  add(cbteno);
		cbteno.setBounds(170,190,100,20);
		cbteyes=new Checkbox("制限なし",tegrp,false); add(cbteyes);
		cbteyes.setBounds(300,190,100,20);
		cbteno.addItemListener(this);
		cbteyes.addItemListener(this);

		//場札空白へ移動時の条件 チェックボックスの表示
		bagrp =new CheckboxGroup();
		cbbano =new Checkbox("不　可　能",bagrp,true);  add(cbbano);
		cbbano.setBounds(170,220,100,20);
		cbbayes=new Checkbox("何でも可能",bagrp,false); add(cbbayes);
		cbbayes.setBounds(300,220,100,20);
		cbbano.addItemListener(this);
		cbbayes.addItemListener(this);

		//終了時メッセージ表示条件チェックボックスの表示
		msgrp=new CheckboxGroup();
		msgno =new Checkbox("表示しない",msgrp,true);  add(msgno);
		msgno.setBounds(170,250,100,20);
		msgys=new Checkbox("表示する",  msgrp,false);  add(msgys);
		msgys.setBounds(300,250,100,20);
		msgno.addItemListener(this);
		msgys.addItemListener(this);

		//ボタンの表示
		add(btok  = new Button("実　　　行"));  btok.setBounds(300,60,80,20);
		add(btkt  = new Button("既定値"));    btkt.setBounds(300,95,80,20);
		add(btcan = new Button("キャンセル"));btcan.setBounds(300,130,80,20);
		btok.addActionListener(this);  btkt.addActionListener(this);
		btcan.addActionListener(this);
		add(btnx = new Button("進　む"));
		// Both browse buttons are placed relative to the card size; with picw 72 and pich 96, next
		// sits at x 206 and back at x 34, both at y 108.
		btnx.setBounds(170+picw/2,pich/2+60,60,20);
		add(btbf = new Button("戻　る"));
		btbf.setBounds( 70-picw/2,pich/2+60,60,20);
		btnx.addActionListener(this);  btbf.addActionListener(this);

		//チェックボックスの初期設定
		if(oddeven.tefl==false){
			cbteno.setState(true);
		}else if(oddeven.tefl==true){
			cbteyes.setState(true);
		}
		if(oddeven.bafl==false){
			cbbano.setState(true);
		}else if(oddeven.bafl==true){
			cbbayes.setState(true);
		}
		if(oddeven.msgfl==false){
			msgno.setState(true);
		}else if(oddeven.msgfl==true){
			msgys.setState(true);
		}
		addWindowListener(new DlDispose());

		stdsz=Toolkit.getDefaultToolkit().getScreenSize();   //デフォルトスクリーンサイズの取得
		// Centers the dialog; on a screen 1920 wide it goes to x (1920-440)/2 = 740.
		setLocation((stdsz.width-getSize().width)/2,
		    (stdsz.height-getSize().height)/2);              //中央に配置
	}

	public void paint(Graphics g){
		stdsz=getSize();
		// A fresh buffer sized to the dialog is drawn in full and then copied with one drawImage,
		// and update calls paint directly without clearing, which avoids flicker.
		stimgbf =createImage(stdsz.width,stdsz.height);     //画像バッファ
		stgbf=stimgbf.getGraphics();
		stgbf.setColor(Color.lightGray);
		stgbf.fillRect(0,0,stdsz.width,stdsz.height);       //背景の塗りつぶし
		stgbf.setColor(Color.white);
		stgbf.drawRect(6,25,stdsz.width-13,stdsz.height-51);         //説明用パネル枠
		stgbf.drawLine(25,212,420,212);
		stgbf.drawLine(25,242,420,242);
		stgbf.drawLine(25,272,420,272);
		stgbf.setColor(Color.black);
		stgbf.setFont(new Font("TimesRoman",Font.BOLD,14));
		stgbf.drawString("裏 面 選 択",150-picw/2,50);
		stgbf.setFont(new Font("TimesRoman",Font.PLAIN,13));
		stgbf.drawString("手札使用回数",            30,205);
		stgbf.drawString("場札空白への移動",      30,235);
		stgbf.drawString("終了判定表示",            30,265);

		// The index stays within 0..backmax-1 because actionPerformed wraps it at both ends.
		stgbf.drawImage(oddeven.backimg[bango],150-picw/2,60,this);

		g.drawImage(stimgbf,0,0,this);
	}

	public void update(Graphics g){
		paint(g);
	}

	public void actionPerformed(ActionEvent e){
		// Decides whether the dialog closes or only repaints the preview.
		boolean endfl=false;

		if(e.getSource()==btok){
			if(cbteno.getState()){
				oddeven.tefl=false;
			}else if(cbteyes.getState()){
				oddeven.tefl=true;
			}
			if(cbbano.getState()){
				oddeven.bafl=false;
			}else if(cbbayes.getState()){
				oddeven.bafl=true;
			}
			if(msgno.getState()){
				oddeven.msgfl=false;
			}else if(msgys.getState()){
				oddeven.msgfl=true;
			}
			oddeven.backnum=bango;
			// chngfl is raised on OK and default but not on cancel.
			endfl=true;oddeven.chngfl=true;
		}else if(e.getSource()==btkt){
			// The defaults are back 1, both limits off and the end message on; the checkboxes are
			// not updated because the dialog closes.
			oddeven.backnum=1;
			endfl=true;oddeven.chngfl=true;
			oddeven.tefl=false;oddeven.bafl=false;
			oddeven.msgfl=true;
		}else if(e.getSource()==btcan){
			endfl=true;
		}else if(e.getSource()==btnx){
			// Wraps around: with backmax 4, next from 3 gives 0 and back from 0 gives 3.
			if(++bango==oddeven.backmax) bango=0;
		}else if(e.getSource()==btbf){
			if(--bango<0) bango=oddeven.backmax-1;
		}


		if(endfl){
			setVisible(false);  dispose();
		}else{
			repaint();
		}
	}

	/**
	 * Selections are read only when OK is pressed, so nothing happens on a change.
	 */
	public void itemStateChanged(ItemEvent e){
	}

	public void destroy(){
		stgbf.dispose();
	}

	class DlDispose extends WindowAdapter{
		/**
		 * Closing the window acts like cancel and writes nothing to oddeven.
		 */
		public void windowClosing(WindowEvent e){
			dispose();
		}
	}
}
