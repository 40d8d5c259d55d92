/*
 * A modal settings dialog lets the player pick which card back design to use and whether the "no
 * more moves" warning is shown. It copies the current choices and the card size from the static
 * fields of `thirteen`. The Forward and Back buttons cycle a local back index and repaint its
 * preview. Only Execute or Default write back to those statics and set `chngfl`, which tells the
 * caller to restart the game. Each paint draws into a new offscreen image and then copies it to
 * the screen.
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

// 設定変更
class SetThn extends Dialog implements ActionListener, ItemListener {

	private static final long serialVersionUID = 1L;
	thirteen parent;
    private Button btok, btcan, btkt, btnx, btbf;
    private CheckboxGroup msgrp;
    private Checkbox msgno, msgys;
    private Dimension stdsz;
    private Graphics stgbf;
    private Image stimgbf;
    /**
     * `bango` is the back index shown in the preview; it starts from `thirteen.backnum` and is
     * copied back only on Execute, so browsing and then cancelling changes nothing. `picw` and
     * `pich` drive the button and preview positions below.
     */
    private int bango,picw,pich;

    public SetThn(Frame oya, String title,boolean modal) {
        // 親のFrameと タイトル文字
        // モード(モーダルはtrue)を渡す
        super(oya,title,modal);
        setSize(440,250);
        setResizable(false);

        // 画面の初期設定を行う
        picw = thirteen.cdw;
        pich = thirteen.cdh;
        bango = thirteen.backnum;
        setBackground(java.awt.Color.lightGray);
        setForeground(java.awt.Color.black);
        setLayout(null); 

        // 終了判定を表示するかを選択する
        msgrp = new CheckboxGroup();
        msgno = new Checkbox("表示しない",msgrp,true);
        add(msgno); 
        msgno.setBounds(170,190,100,20);
        msgys = new Checkbox("表示する",msgrp,false);
        add(msgys);
        msgys.setBounds(300,190,100,20);
        msgno.addItemListener(this);
        msgys.addItemListener(this);

        // 各コマンドボタン
        add(btok = new Button("実　　　行"));
        btok.setBounds(300,60,80,20);
        add(btkt = new Button("既定値"));
        btkt.setBounds(300,95,80,20);
        add(btcan = new Button("キャンセル"));
        btcan.setBounds(300,130,80,20);
        btok.addActionListener(this);
        btkt.addActionListener(this);
        btcan.addActionListener(this);
        add(btnx = new Button("進　む"));
        // Forward and Back sit on either side of the preview, which is drawn at x = 150-picw/2.
        // With picw 72 the preview spans 114..186, Back spans 34..94 and Forward starts at 206;
        // the y value pich/2+60 lines them up with the middle of the image, whose top is at 60.
        btnx.setBounds(170+picw/2,pich/2+60,60,20);
        add(btbf = new Button("戻　る"));
        btbf.setBounds(70-picw/2,pich/2+60,60,20);
        btnx.addActionListener(this);
        btbf.addActionListener(this);

        // ラジオボタンに必要な設定
        if (thirteen.msgfl == false) {
            msgno.setState(true);
        } else if (thirteen.msgfl == true) {
            msgys.setState(true);
        }

        // ウィンドウリスナーを登録し、ダイアログのクローズ
        addWindowListener(new DlDispose());

        // ダイアログを画面の中心に表示する
        stdsz = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((stdsz.width-getSize().width)/2, (stdsz.height-getSize().height)/2);
    }

    // バッファに描いてから画面に転送する
    public void paint(Graphics gg) {
        // バッファの内容を変更する
        stdsz = getSize();
        // The buffer is rebuilt at the current dialog size on every paint, so the drawing offsets
        // always match what is on screen.
        stimgbf = createImage(stdsz.width,stdsz.height);
        stgbf = stimgbf.getGraphics();
        // 背景を塗る
        stgbf.setColor(java.awt.Color.lightGray);
        stgbf.fillRect(0,0,stdsz.width,stdsz.height);
        // 表示枠で囲む
        stgbf.setColor(java.awt.Color.white);
        stgbf.drawRect(6,30,stdsz.width-13,stdsz.height-60);
        stgbf.drawRect(25,212,396,1);
        // 文字表示
        stgbf.setColor(java.awt.Color.black);
        stgbf.setFont(new Font("TimesRoman",Font.BOLD,14));
        stgbf.drawString("裏 面 選 択",150-picw/2,50);
        stgbf.setFont(new Font("TimesRoman",Font.PLAIN,13));
        stgbf.drawString("終 了 判 定 表 示",35,205);
        // 選択中の裏面
        stgbf.drawImage(thirteen.backimg[bango],150-picw/2,60,this);
        // バッファの内容を描く
        gg.drawImage(stimgbf,0,0,this);
    }

    public void update(Graphics gg) {
        // Painting straight away skips the default clear to the background colour; the buffer
        // already covers the whole dialog, so there is no flicker.
        paint(gg);
    }

    public void destroy() {
        stgbf.dispose();
    }

    public void actionPerformed(ActionEvent e) {
        // 各コマンドボタンの処理
        boolean endfl = false;
        if (e.getSource() == btok) {
            if (msgno.getState()) {
                thirteen.msgfl = false;
            } else if (msgys.getState()) {
                thirteen.msgfl = true;
            }
            thirteen.backnum = bango;
            endfl = true;
            thirteen.chngfl = true;
        } else if (e.getSource() == btkt) {
            // Default ignores both the radio buttons and the previewed back: it stores back 1 and
            // turns the warning on, then asks for a restart through `chngfl`.
            thirteen.backnum = 1;
            endfl = true;
            thirteen.chngfl = true;
            thirteen.msgfl = true;
        } else if (e.getSource() == btcan) {
            // Cancel leaves every static unchanged, so `chngfl` keeps the false value the caller
            // set before opening the dialog.
            endfl = true;
        } else if (e.getSource() == btnx) {
            bango++;
            // Forward wraps around: with backmax 4, `bango` goes 3, then 4, which is reset to 0.
            if (bango == thirteen.backmax) {
                bango = 0;
            }
        } else if (e.getSource() == btbf) {
            bango--;
            if (bango < 0) {
                // Back wraps the other way: from 0 it goes to -1, which is reset to backmax-1.
                bango = thirteen.backmax-1;
            }
        }
        if (endfl) {
            // Because the dialog is modal, hiding it lets the caller's `setVisible(true)` return,
            // and the caller then reads `chngfl`.
            setVisible(false);
            dispose();
        } else {
            repaint();
        }
    }

    /**
     * Nothing happens here; the radio buttons are read only when Execute is pressed.
     */
    public void itemStateChanged(ItemEvent e) {
    }

    class DlDispose extends WindowAdapter {
        /**
         * Closing through the window frame behaves like Cancel: the dialog is disposed and no
         * setting is written.
         */
        public void windowClosing(WindowEvent e) {                  // この行でクローズ
            dispose ();                                             // Dialogをクローズする
        }
    }
}
