/*
 * A modal settings dialog for montecarlo2 that edits its static fields. The constructor lays out
 * three radio groups and buttons at fixed pixel positions, preselects them from the current
 * montecarlo2 settings and centers the dialog on screen. The step buttons move the card-back index
 * bango with wraparound and repaint. paint draws labels, separator lines and the chosen back image
 * offscreen, then copies that image to the screen. OK writes the selections back, defaults writes
 * fixed values, and cancel or the window close button discards changes; OK, defaults and cancel
 * hide and dispose the dialog.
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

class SetMnt2 extends Dialog implements ActionListener,ItemListener{
	private static final long serialVersionUID = 1L;
	montecarlo2 parent;
	private CheckboxGroup stgrp,mvgrp;
	private Checkbox cbston,cbstof,cbmv0,cbmv1,cbmv2;
	private CheckboxGroup msgrp;
	private Checkbox msgno,msgys;
	private Button btok,btcan,btkt,btnx,btbf;
	/**
	 * Holds the screen size in the constructor, and is then overwritten with the dialog's own size
	 * on each paint.
	 */
	private Dimension stdsz;  
	private Graphics stgbf;
	private Image stimgbf;
	/**
	 * Index into montecarlo2.backimg for the preview; the step buttons wrap it within 0 to
	 * backmax-1.
	 */
	private int bango;
	private int picw,pich;

	public SetMnt2(Frame oya,String title,boolean modal){ 
		 super(oya,title,modal);
         
		 setSize(440,310);
		 setResizable(false);
		   // Card image size, used to center the preview and place the step buttons around it.
		   picw = montecarlo2.cdw;
		   pich = montecarlo2.cdh;
		 bango=montecarlo2.backnum;
		 setBackground(Color.lightGray);
		 setForeground(Color.black);
		 setLayout(null);

		 stgrp = new CheckboxGroup();
		 cbston = new Checkbox("上下左右斜め",stgrp,true);
		 add(cbston);
		 cbston.setBounds(150,190,90,20);
		 cbstof = new Checkbox("上下左右",stgrp,false);
		 add(cbstof);
		 cbstof.setBounds(250,190,80,20);
		 cbston.addItemListener(this);
		 cbstof.addItemListener(this);

		 mvgrp = new CheckboxGroup();
		 cbmv0 = new Checkbox("左移動",mvgrp,true);
		 add(cbmv0);
		 cbmv0.setBounds(150,220,80,20);
		 cbmv1 = new Checkbox("上移動",mvgrp,false);
		 add(cbmv1);
		 cbmv1.setBounds(250,220,80,20);
		 cbmv2 = new Checkbox("固　定",mvgrp,false);
		 add(cbmv2);
		 cbmv2.setBounds(340,220,80,20);
		 cbmv0.addItemListener(this);
		 cbmv1.addItemListener(this);
		 cbmv2.addItemListener(this);

		 msgrp = new CheckboxGroup();
		 msgno = new Checkbox("表示しない",msgrp,true);
		 add(msgno);
		 msgno.setBounds(150,250,100,20);
		 msgys = new Checkbox("表示する",msgrp,false);
		 add(msgys);
		 msgys.setBounds(250,250,100,20);
		 msgno.addItemListener(this);
		 msgys.addItemListener(this);
		
		 add(btok = new Button("実　　　行"));
		 btok.setBounds(320,60,80,20);
		 add(btkt = new Button("既定値"));
		 btkt.setBounds(320,95,80,20);
		 add(btcan = new Button("キャンセル"));
		 btcan.setBounds(320,130,80,20);
		 btok.addActionListener(this);
		 btkt.addActionListener(this);
		 btcan.addActionListener(this);

		 // buttons to step through the card back images
		 add(btnx = new Button("進　む"));
		 // Placed relative to the preview, which is drawn at x 160-picw/2; with picw=72 and
		 // pich=96, next sits at x 216 and back at x 44, both at y 108.
		 btnx.setBounds(180+picw/2,pich/2+60,60,20);
		 add(btbf = new Button("戻　る"));
		 btbf.setBounds(80-picw/2,pich/2+60,60,20);
		 btnx.addActionListener(this);
		 btbf.addActionListener(this);

		 // reflect the current settings
		 if(montecarlo2.stck) cbston.setState(true);
		 else cbstof.setState(true);
		 // Any mvck other than 0 or 1 selects the fixed option.
		 if(montecarlo2.mvck==0) cbmv0.setState(true);
		 else if(montecarlo2.mvck==1) cbmv1.setState(true);
		 else cbmv2.setState(true);
		 if(montecarlo2.msgfl) msgys.setState(true);
		 else msgno.setState(true);

		 addWindowListener(new DlDispose());
	     stdsz =Toolkit.getDefaultToolkit().getScreenSize();
	     // center the dialog on the screen
	     setLocation((stdsz.width-getSize().width)/2,(stdsz.height-getSize().height)/2);
         }
  
    @Override
	public void paint(Graphics gg){	
	  stdsz =getSize();

      // draw into an offscreen buffer first, then copy it to the screen
      stimgbf = createImage(stdsz.width,stdsz.height);
	  stgbf = stimgbf.getGraphics();
	  stgbf.setColor(Color.lightGray);
	  stgbf.fillRect(0,0,stdsz.width,stdsz.height);
      stgbf.setColor(Color.white);
	  stgbf.drawRect(6,30,stdsz.width-13,stdsz.height-60);
	  stgbf.drawRect(25,212,396,1);
	  stgbf.drawRect(25,242,396,1);
	  stgbf.drawRect(25,272,396,1);
	  stgbf.setColor(Color.black);
	  stgbf.setFont(new Font("TimesRoman",Font.BOLD,14));  
	  stgbf.drawString("裏 面 選 択",160-picw/2,50);
	  stgbf.setFont(new Font("TimesRoman",Font.PLAIN,13));  
      stgbf.drawString("取り除き　位　置",35,205);
      stgbf.drawString("空白ヶ所への移動",35,235);
      stgbf.drawString("終 了 判 定 表 示",35,265);
	  // Uses the same x as the heading so the picture lines up under it.
	  stgbf.drawImage(montecarlo2.backimg[bango],160-picw/2,60,this);
  
      gg.drawImage(stimgbf, 0 ,0, this); 
      }

    @Override
	public  void update(Graphics gg) {paint(gg);}

   public  void destroy() {
	 stgbf.dispose();	  
	  }

    public  void actionPerformed(ActionEvent e) {  
	  // Decides whether the event closes the dialog or only repaints the preview.
	  boolean endfl=false; 
      if(e.getSource()==btok){
       	  if(cbston.getState()) montecarlo2.stck=true;
		  else montecarlo2.stck=false;
	      if(cbmv0.getState()) montecarlo2.mvck=0;
		  else if(cbmv1.getState()) montecarlo2.mvck=1;
		  else montecarlo2.mvck=2;
		  if(msgno.getState()) montecarlo2.msgfl=false;
		  else if(msgys.getState()) montecarlo2.msgfl=true;
		  // Only OK and defaults commit a back image; stepping then cancelling leaves backnum
		  // unchanged.
		  montecarlo2.backnum=bango;
          endfl=true;
          // Set by OK and defaults but not by cancel.
          montecarlo2.chngfl=true;
      }
      else if(e.getSource()==btkt) {
    	  montecarlo2.stck= true;
    	  montecarlo2.mvck=0;
    	  endfl=true;
    	  montecarlo2.chngfl=true;
    	  // The default button sets msgfl to true, which shows as "表示する" the next time the dialog
    	  // opens.
    	  montecarlo2.backnum=1;
    	  montecarlo2.msgfl=true;
      }
      else if(e.getSource()==btcan) endfl=true;   
      else if(e.getSource()==btnx) {  
    	  bango++;
    	  // Wraps forward, for example with backmax=4 the index goes 3 to 0.
    	  if(bango==montecarlo2.backmax) bango=0;
      } 
      else if(e.getSource()==btbf) { 
    	  bango--;
    	  // Wraps backward, for example with backmax=4 the index goes 0 to 3.
    	  if(bango<0) bango=montecarlo2.backmax-1;
      }
      // OK, defaults and cancel close the dialog; the step buttons only redraw the new preview.
      if(endfl) { setVisible(false);   
      			dispose(); 
              }
      else repaint();
      }
   public  void itemStateChanged(ItemEvent e) {
		 }   

      class DlDispose extends WindowAdapter{
      /**
       * Closing the window disposes without writing any setting, same as cancel.
       */
      public void windowClosing(WindowEvent e){
        dispose();
 		}
  } 
	}
