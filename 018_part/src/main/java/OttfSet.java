/*
 * Lays out a modal settings dialog for ottf with fixed pixel positions, shows a preview of a card
 * back, and copies the chosen options into ottf's static fields. The constructor loads the current
 * statics into two CheckboxGroups and into bango, a local back index. 進む and 戻る only change bango
 * and repaint, so nothing is written until 実行 or 既定値, and キャンセル or closing the window leaves the
 * statics alone. paint draws the whole face into an offscreen image and then copies it to the
 * screen.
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

//##########  OttfSet  ########################

/**
 * Modal dialog that edits the shared static settings of ottf: which card back to show, whether
 * every card of a column is drawn face up, and whether the no-more-moves message appears. The
 * result goes back through ottf.chngfl, which is set only by the execute and default buttons.
 */
class OttfSet extends Dialog implements ActionListener,ItemListener{
	private static final long serialVersionUID = 1L;
	ottf parent;
	private Button btok,btcan,btkt,btnx,btbf;
	private CheckboxGroup bagrp,msgrp;
	private Checkbox cbbano,cbbayes,msgno,msgys;
	private Dimension stdsz;
	private Graphics stgbf;
	private Image stimgbf;
	private int bango,picw,pich;

	public OttfSet(Frame oya,String title,boolean modal){
		super(oya,title,modal);
		setSize(440,280);
		setResizable(false);
		// The card size positions the arrow buttons on either side of the preview. bango is a
		// copy, so browsing backs leaves backnum untouched until 実行.
		picw=ottf.cdw;pich=ottf.cdh;
		bango=ottf.backnum;
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setLayout(null);

		//場札表示のチェックボックスの表示
		bagrp =new CheckboxGroup();
		cbbano =new Checkbox("非表示",bagrp,true);  add(cbbano);
		cbbano.setBounds(170,190,100,20);
		cbbayes=new Checkbox("表示",bagrp,false);   add(cbbayes);
		cbbayes.setBounds(300,190,100,20);
		cbbano.addItemListener(this);
		cbbayes.addItemListener(this);

		//終了時メッセージ表示条件チェックボックスの表示
		msgrp=new CheckboxGroup();
		msgno =new Checkbox("表示しない",msgrp,true);  add(msgno);
		msgno.setBounds(170,220,100,20);
		msgys=new Checkbox("表示する",  msgrp,false);  add(msgys);
		msgys.setBounds(300,220,100,20);
		msgno.addItemListener(this);
		msgys.addItemListener(this);

		//ボタンの表示
		add(btok  = new Button("実　　　行"));  btok.setBounds(300,60,80,20);
		add(btkt  = new Button("既定値"));    btkt.setBounds(300,95,80,20);
		add(btcan = new Button("キャンセル"));btcan.setBounds(300,130,80,20);
		btok.addActionListener(this);  btkt.addActionListener(this);
		btcan.addActionListener(this);
		add(btnx = new Button("進　む"));
		// The preview is drawn at x 150 - picw/2. 進む sits just to its right at 170 + picw/2 and 戻る
		// to its left at 70 - picw/2, both level with the card's middle.
		btnx.setBounds(170+picw/2,pich/2+60,60,20);
		add(btbf = new Button("戻　る"));
		btbf.setBounds( 70-picw/2,pich/2+60,60,20);
		btnx.addActionListener(this);  btbf.addActionListener(this);

		//チェックボックスの初期設定
		if(ottf.bafl==false){
			cbbano.setState(true);
		}else if(ottf.bafl==true){
			cbbayes.setState(true);
		}
		if(ottf.msgfl==false){
			msgno.setState(true);
		}else if(ottf.msgfl==true){
			msgys.setState(true);
		}
		addWindowListener(new DlDispose());

		stdsz=Toolkit.getDefaultToolkit().getScreenSize();   //デフォルトスクリーンサイズの取得
		// Centres the 440 x 280 window, for example at x (1920 - 440)/2 = 740 on a 1920-wide
		// screen.
		setLocation((stdsz.width-getSize().width)/2,
		    (stdsz.height-getSize().height)/2);              //中央に配置
	}

	public void paint(Graphics g){
		stdsz=getSize();
		// The buffer is sized to the dialog's current size, so the frame and separators drawn from
		// stdsz fit it.
		stimgbf =createImage(stdsz.width,stdsz.height);     //画像バッファ
		stgbf=stimgbf.getGraphics();
		stgbf.setColor(Color.lightGray);
		stgbf.fillRect(0,0,stdsz.width,stdsz.height);       //背景の塗りつぶし
		stgbf.setColor(Color.white);
		stgbf.drawRect(6,25,stdsz.width-13,stdsz.height-51);         //説明用パネル枠
		stgbf.drawLine(25,212,420,212);
		stgbf.drawLine(25,242,420,242);
		stgbf.setColor(Color.black);
		stgbf.setFont(new Font("TimesRoman",Font.BOLD,14));
		stgbf.drawString("裏 面 選 択",150-picw/2,50);
		stgbf.setFont(new Font("TimesRoman",Font.PLAIN,13));
		stgbf.drawString("場札表示",                30,205);
		stgbf.drawString("終了判定表示",            30,235);

		stgbf.drawImage(ottf.backimg[bango],150-picw/2,60,this);

		// Only the finished buffer reaches the screen, in a single drawImage.
		g.drawImage(stimgbf,0,0,this);
	}

	public void update(Graphics g){
		// Calls paint without the default background fill, since paint covers the whole area.
		paint(g);
	}

	public void actionPerformed(ActionEvent e){
		boolean endfl=false;

		if(e.getSource()==btok){
			if(cbbano.getState()){
				ottf.bafl=false;
			}else if(cbbayes.getState()){
				ottf.bafl=true;
			}
			if(msgno.getState()){
				ottf.msgfl=false;
			}else if(msgys.getState()){
				ottf.msgfl=true;
			}
			ottf.backnum=bango;
			endfl=true;ottf.chngfl=true;
		}else if(e.getSource()==btkt){
			//既定値
			ottf.backnum=1;
			endfl=true;ottf.chngfl=true;
			ottf.bafl=false;
			ottf.msgfl=true;
		}else if(e.getSource()==btcan){
			endfl=true;
		}else if(e.getSource()==btnx){
			// The index wraps at both ends. Starting from 1, two presses of 戻る give 0 and then
			// backmax - 1, and 進む then returns to 0.
			if(++bango==ottf.backmax) bango=0;
		}else if(e.getSource()==btbf){
			if(--bango<0) bango=ottf.backmax-1;
		}

		if(endfl){
			// Hiding the modal dialog lets the call that showed it return.
			setVisible(false);  dispose();
		}else{
			repaint();
		}
	}

	public void itemStateChanged(ItemEvent e){
	}

	public void destroy(){
		stgbf.dispose();
	}

	/**
	 * Closing the window disposes it without writing anything, the same as キャンセル.
	 */
	class DlDispose extends WindowAdapter{
		public void windowClosing(WindowEvent e){
			dispose();
		}
	}
}
