/*
 * Lets the player pick a card back and six rule options for bristol in a dialog. The constructor
 * places the radio groups with absolute bounds and selects in each group the box that matches
 * bristol's current static value; paint draws the labels, separators and chosen back on an
 * off-screen buffer. Execute copies each group's selection and the chosen back into bristol's
 * statics, and the default button writes fixed values instead. Cancel and the window's close box
 * write nothing, while next and previous only change the local back index and repaint.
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
 * Modal dialog that edits the shared static settings of bristol: the card back, the sequence rule
 * (stfl), what an empty column takes (bafl), which cards move inside the tableau (sqfl), whether
 * the foundations build in suit (difl), whether the waste may be gathered back (tefl) and whether
 * the no-more-moves message appears. The result goes back through bristol.chngfl, which is set
 * only by the execute and default buttons.
 */
class SetEof extends Dialog implements ActionListener,ItemListener
{
	private static final long serialVersionUID = 1L;
	bristol	parent;					// インスタンス保持

	private Button btok,btcan,btkt;			// 実行、キャンセル、既定値ボタン
	private Button btnx,btbf;				// 次、前ボタン
	private CheckboxGroup	bagrp;			// 場札空白への移動 ボタングループ
	private Checkbox	cbba0,cbba1,cbba2;
	private CheckboxGroup	sqgrp;			// 場内移動 ボタングループ
	private Checkbox	cbsq0,cbsq1,cbsq2;
	private CheckboxGroup	stgrp;			// 場札シークエンス ボタングループ
	private Checkbox	cbst0,cbst1,cbst2,cbst3;
	private CheckboxGroup	digrp;			// 台札スート ボタングループ
	private Checkbox	cbdi0,cbdi1;
	private CheckboxGroup	tegrp;			// 手札使用回数 ボタングループ
	private Checkbox	cbteno,cbteyes;
	private CheckboxGroup	msgrp;			// 終了判定表示 ボタングループ
	private Checkbox	msgno,msgys;

	private Dimension	stdsz;				// ダイアログサイズ
	private Graphics	stgbf;				// 裏画面グラフィックス
	private Image		stimgbf;			// 裏画面
	/**
	 * Working copy of bristol.backnum, cycled by next and previous and written back only by
	 * execute.
	 */
	private int			bango;				// 裏面
	/**
	 * Copied once from bristol.cdw and cdh, and used to place the back image and the buttons
	 * beside it.
	 */
	private int			picw,pich;			// カード画像の幅,高さ

	/*
	 *	ＳＥＴＵＰ　ＤＩＡＬＯＧ構築
	 */
	public SetEof(Frame oya,String title,boolean modal)
	{
		super(oya,title,modal);
		// With setLayout(null) below, each component is placed by its own setBounds, in the same
		// coordinates that paint uses for its labels and lines on this fixed 440 by 490 window.
		setSize(440,490);
		setResizable(false);
		picw = bristol.cdw;
		pich = bristol.cdh;
		bango = bristol.backnum;
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setLayout(null);

		// A CheckboxGroup keeps one box selected; each group starts on its first box, which stays
		// selected if the matching static holds a value outside the listed ones.
		stgrp=new CheckboxGroup();				// 場札シークエンス
		cbst0=new Checkbox("同スート数下がり",stgrp,true);
		add(cbst0); cbst0.setBounds(170,190,115,20);
		cbst1=new Checkbox("赤黒数下がり",stgrp,false);
		add(cbst1); cbst1.setBounds(300,190,110,20);
		cbst2=new Checkbox("同色数下がり",stgrp,false);
		add(cbst2); cbst2.setBounds(170,220,115,20);
		cbst3=new Checkbox("数下がりのみ",stgrp,false);
		add(cbst3); cbst3.setBounds(300,220,110,20);
		cbst0.addItemListener(this);	cbst1.addItemListener(this);
		cbst2.addItemListener(this);	cbst3.addItemListener(this);

		bagrp=new CheckboxGroup();				// 場札空白への移動
		cbba0=new Checkbox("不　可　能",bagrp,true);
		add(cbba0); cbba0.setBounds(300,250,100,20);
		cbba1=new Checkbox("Ｋ（１３）のみ",bagrp,false);
		add(cbba1); cbba1.setBounds(170,280,110,20);
		cbba2=new Checkbox("何でも可能",bagrp,false);
		add(cbba2); cbba2.setBounds(300,280,100,20);
		cbba0.addItemListener(this);	cbba1.addItemListener(this);
		cbba2.addItemListener(this);

		sqgrp=new CheckboxGroup();				// 場内移動
		cbsq0=new Checkbox("最上枚のみ",sqgrp,true);
		add(cbsq0); cbsq0.setBounds(170,310,100,20);
		cbsq1=new Checkbox("シークエンス全体",sqgrp,false);
		add(cbsq1); cbsq1.setBounds(300,310,120,20);
		cbsq2=new Checkbox("シークエンス内",sqgrp,false);
		add(cbsq2); cbsq2.setBounds(170,340,120,20);
		cbsq0.addItemListener(this);	cbsq1.addItemListener(this);
		cbsq2.addItemListener(this);

		digrp=new CheckboxGroup();				// 台札スート
		cbdi0=new Checkbox("数上がりのみ",digrp,true);
		add(cbdi0); cbdi0.setBounds(170,370,115,20);
		cbdi1=new Checkbox("同スート数上がり",digrp,false);
		add(cbdi1); cbdi1.setBounds(300,370,120,20);
		cbdi0.addItemListener(this);	cbdi1.addItemListener(this);

		tegrp=new CheckboxGroup();				// 手札使用回数
		cbteno=new Checkbox("１回のみ",tegrp,true);
		add(cbteno); cbteno.setBounds(170,400,100,20);
		cbteyes=new Checkbox("制限なし",tegrp,false);
		add(cbteyes); cbteyes.setBounds(300,400,100,20);
		cbteno.addItemListener(this);	cbteyes.addItemListener(this);

		msgrp=new CheckboxGroup();				// 終了判定表示
		msgno=new Checkbox("表示しない",msgrp,true);
		add(msgno); msgno.setBounds(170,430,100,20);
		msgys=new Checkbox("表示する",msgrp,false);
		add(msgys); msgys.setBounds(300,430,100,20);
		msgno.addItemListener(this);	msgys.addItemListener(this);

		add(btok=new Button("実　　　行"));
		btok.setBounds(300,60,80,20);
		add(btkt=new Button("既定値"));
		btkt.setBounds(300,95,80,20);
		add(btcan=new Button("キャンセル"));
		btcan.setBounds(300,130,80,20);
		btok.addActionListener(this);
		btkt.addActionListener(this);
		btcan.addActionListener(this);

		add(btnx=new Button("進　む"));
		// The back image spans 150 - picw/2 to 150 + picw/2 from y 60, so both 60-pixel buttons
		// sit 20 pixels off its sides with their tops at its vertical middle: next starts at 170 +
		// picw/2, and previous ends at 130 - picw/2.
		btnx.setBounds(170+picw/2,pich/2+60,60,20);
		add(btbf=new Button("戻　る"));
		btbf.setBounds(70-picw/2,pich/2+60,60,20);
		btnx.addActionListener(this);
		btbf.addActionListener(this);

		/* 初期条件設定 */
		if (bristol.stfl==0)   cbst0.setState(true);
		else if (bristol.stfl==1)   cbst1.setState(true);
		else if (bristol.stfl==2)   cbst2.setState(true);
		else if (bristol.stfl==3)   cbst3.setState(true);
		// The statics are read only here, so values changed after construction are not shown; stfl
		// 0 to 3 and sqfl and bafl 0 to 2 map to the boxes in creation order.
		if (bristol.sqfl==0)   cbsq0.setState(true);
		else if (bristol.sqfl==1)   cbsq1.setState(true);
		else if (bristol.sqfl==2)   cbsq2.setState(true);
		if (bristol.bafl==0)    cbba0.setState(true);
		else if (bristol.bafl==1)   cbba1.setState(true);
		else if (bristol.bafl==2)		cbba2.setState(true);
		if (bristol.difl==false)    cbdi0.setState(true);
		else if (bristol.difl)   cbdi1.setState(true);
		if (bristol.tefl==false)    cbteno.setState(true);
		else if (bristol.tefl)   cbteyes.setState(true);
		if (bristol.msgfl==false)  msgno.setState(true);
		else if (bristol.msgfl) msgys.setState(true);

		addWindowListener(new DlDispose());
		stdsz = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the window: a 440-pixel width on a 1920-pixel screen gives x = (1920 - 440) / 2
		// = 740.
		setLocation((stdsz.width-getSize().width)/2,(stdsz.height-getSize().height)/2);
	}

	/*
	 *	表示
	 */
	public void paint(Graphics gg)
	{
		// Builds a new off-screen image sized to the dialog on each paint, draws everything into
		// it, then copies it to the screen in one drawImage, so no half-drawn frame shows.
		stdsz = getSize();
		stimgbf = createImage(stdsz.width,stdsz.height);
		stgbf = stimgbf.getGraphics();
		stgbf.setColor(Color.lightGray);
		stgbf.fillRect(0,0,stdsz.width,stdsz.height);
		stgbf.setColor(Color.white);
		// drawRect covers width + 1 by height + 1 pixels, so each separator of height 1 is a bar
		// 397 by 2 between the label rows.
		stgbf.drawRect(6 ,30,stdsz.width-13,stdsz.height-60);
		stgbf.drawRect(25,242,396,1);			// 区画線
		stgbf.drawRect(25,302,396,1);
		stgbf.drawRect(25,362,396,1);
		stgbf.drawRect(25,392,396,1);
		stgbf.drawRect(25,422,396,1);
		stgbf.drawRect(25,452,396,1);
		stgbf.setColor(new Color(128,128,128));
		stgbf.drawLine(160,212,420,212);
		stgbf.drawLine(160,272,420,272);
		stgbf.drawLine(160,332,420,332);
		stgbf.setColor(Color.black);
		stgbf.setFont(new Font("TimesRoman",Font.BOLD,14));
		stgbf.drawString("裏 面 選 択",150-picw/2,50);
		stgbf.setFont(new Font("TimesRoman",Font.PLAIN,13));
		stgbf.drawString("場札シークエンス",35,220);
		stgbf.drawString("場札空白への移動",35,280);
		stgbf.drawString("場 　内 　移 　動",35,340);
		stgbf.drawString("台 札 ス ー ト",35,385);
		stgbf.drawString("手 札 使 用 回 数",35,415);
		stgbf.drawString("終 了 判 定 表 示",35,445);
		// Draws backimg[bango], so the repaint after next or previous previews the newly chosen
		// back.
		stgbf.drawImage(bristol.backimg[bango],150-picw/2,60,this);
		gg.drawImage(stimgbf,0,0,this);
	}

	/**
	 * Calls paint directly and skips the default clear to the background colour, since paint
	 * covers the whole window itself.
	 */
	public void update(Graphics gg) { paint(gg); }

	/*
	 *	後始末
	 */
	public void destroy() { stgbf.dispose(); }

	/*
	 *	イベントリスナー
	 */
	public void actionPerformed(ActionEvent e)
	{
		boolean endfl=false;
		if (e.getSource()==btok)	 // 実行ボタン
		{
			// Selections are read only here; each group's checked box maps to its index in
			// creation order, and chngfl is raised alongside.
			bristol.backnum=bango;
			endfl=true;
			bristol.chngfl=true;
			if (cbst0.getState()) bristol.stfl=0;
			else if (cbst1.getState()) bristol.stfl=1;
			else if (cbst2.getState()) bristol.stfl=2;
			else if (cbst3.getState()) bristol.stfl=3;
			if (cbsq0.getState()) bristol.sqfl=0;
			else if (cbsq1.getState()) bristol.sqfl=1;
			else if (cbsq2.getState()) bristol.sqfl=2;
			if (cbdi0.getState()) bristol.difl=false;
			else if (cbdi1.getState()) bristol.difl=true;
			if (cbteno.getState()) bristol.tefl=false;
			else if (cbteyes.getState()) bristol.tefl=true;
			if (cbba0.getState()) bristol.bafl=0;
			else if (cbba1.getState()) bristol.bafl=1;
			else if (cbba2.getState()) bristol.bafl=2;
			if (msgno.getState()) bristol.msgfl=false;
			else if (msgys.getState()) bristol.msgfl=true;
		}
		else if (e.getSource()==btkt)			// 既定値ボタン
		{
			// The boxes are ignored entirely, including any the user just checked, and the back
			// returns to index 1.
			bristol.backnum=1;
			endfl=true;
			bristol.chngfl=true;
			bristol.difl=false;
			bristol.bafl=0;
			bristol.tefl=false;
			bristol.stfl=3;
			bristol.sqfl=0;
			bristol.msgfl=true;
		}
		else if (e.getSource()==btcan)			// キャンセルボタン
		{
			// Writes nothing; bango and the box states are lost when the dialog is disposed below.
			endfl=true;
		}
		else if (e.getSource()==btnx)			// 進むボタン
		{
			// Wraps forward: if bristol.backmax were 4, bango 3 becomes 4 and then 0.
			bango++;
			if (bango==bristol.backmax) bango=0;
		}
		else if (e.getSource()==btbf)			// 戻るボタン
		{
			bango--;
			// Wraps backward from 0 to backmax - 1.
			if (bango<0) bango=bristol.backmax-1;
		}
		if (endfl)
		{
			// Hiding a modal dialog lets the call that showed it return; dispose then frees its
			// native resources.
			setVisible(false);
			dispose();
		}
		else repaint();
	}

	/* ItemListener */
	public void itemStateChanged(ItemEvent e)
	{
	}

	/*
	 *	ウィンドウイベントクラス
	 */
	class DlDispose extends WindowAdapter
	{
		/**
		 * Closing by the window's close box disposes the dialog without writing any static, the
		 * same as cancel.
		 */
		public void windowClosing(WindowEvent e)
		{
			dispose();
		}
	}
}
