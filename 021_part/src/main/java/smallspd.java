/*
 * Plays a small spider-style solitaire as an AWT applet. 52 cards are dealt into eight tableau
 * columns and a 28-card stock, and the player moves descending runs between columns by clicking or
 * dragging. A background thread waits for the card and back sheets to load, cuts them into
 * per-card images and then draws the board; the same run method later plays the win animation.
 * Each mouse release changes the board arrays, then recomputes run starts with sqncheck, the
 * completed count with endnum and the stuck state with cardcheck, and redraws through playgame.
 * All drawing goes into offscreen images that paint copies to the screen, so a board change only
 * shows after playgame or repaint.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

/**
 * One class serves as applet, event listener and worker Runnable; the value of mtnum decides which
 * job run does.
 */
public class smallspd extends Applet
	implements ActionListener,MouseListener,MouseMotionListener, Runnable {

	private static final long serialVersionUID = 1L;
	/**
	 * Indexed by card id, filled by cardini; id k has suit index (k-1)/13 and rank (k-1)%13+1, so
	 * id 27 is rank 1 of suit 2, and 0 means no card.
	 */
	Image cardimg[]=new Image[54 ];	// カードのイメージ
	/**
	 * Same ids as cardimg, cut from the sheet filtered through DarkFilter; playgame uses them for
	 * the selected group.
	 */
	Image darkimg[]=new Image[54 ];	// ドラッグ時用のイメージ
	/**
	 * Sized to the 13 back designs backmax is capped at; backnum picks the one drawn.
	 */
	static Image backimg[]=new Image[13 ];	// 伏せ札のイメージ
	Image cdimg,bkimg,dkimg;		// カードとバックイメージのコピー元
	/**
	 * gfix draws the whole applet frame, gbf the play area, gdr the drag backdrop that is built
	 * once per drag.
	 */
	Graphics gfix,gbf,gdr;			// ダブルバッファ
	Image imgfix,imgbf,imgdr;		// 表示用とダブルバッファのイメージ
	MediaTracker mt;		//イメージのトラッキング
	Thread th = null;		//新規スレッド
	/**
	 * 0 while the sheets load, 1 while card images are cut, 2 during play, 3 to 17 during the win
	 * animation.
	 */
	int mtnum;			//スレッドの処理の状態

	/**
	 * ba[0][c] is the card count of column c and rows 1..30 hold its card ids from top to bottom,
	 * so a column holds at most 30 cards; te holds the stock, whose first tenum entries are live
	 * and dealt from the end.
	 */
	int ba[][]=new int[31 ][8 ];
	// 台札の状況を入れておく変数、ba[x][y]
	// はy列目のx行目のカードを意味する。
	int te[]=new int[28 ];
	//手札

	// 台札の状況、八列分
	int sq[]=new int[8 ];	// モードsq列目から順番に並んでいる
	/**
	 * op[c] is the first face-up row of column c, and rows above it are drawn as backs; sq[c]
	 * above is the top row of the bottom run under the stfl colour rule.
	 */
	int op[]=new int[8 ];	// 見える範囲
	/**
	 * Top row of the bottom run of same-suit cards descending by one; sqncheck never leaves it
	 * above op.
	 */
	int mv[]=new int[8 ];

	static int cdw,cdh,backmax;	//カードの幅,高さ,伏せ札最大値(13種類)
	/**
	 * Read by checkset, sqncheck and cardcheck; cardini sets bafl 2, sqfl 2 and stfl 3.
	 */
	static int bafl;		//カードを置く条件、その１
	//空いた列に 1:Ｋのみ置ける 2:どのカードでも置ける
	static int sqfl;		//カードを置く条件、その２
	//1:自分で選択する　2:組の一番下のカード
	static int stfl;		//カードを置く条件、その３
	//0:同じ絵柄 1:違う色 2:同じ色 3:どれでも
	static int backnum;		//0〜12
	static boolean msgfl;	//置けない時のメッセージを表示するか
	static boolean chngfl;		//設定を変更したかどうかのフラグ
	/**
	 * w is the gap between columns, h the default vertical step, dsh the step used for the column
	 * being handled, and disth the height a long column is squeezed into.
	 */
	int w,h,tenum,dinum,disth,dsh,
		dspm=20,			//自動的にずれ幅を計算するのに使う
		bax,bay,			//台カードの左上ドットＸ、Ｙ
		tex,tey,			//手カードの左上ドットＸ、Ｙ
		chox,choy,			//ボタンを押した列、動かす配列の位置
		prspl,				//1:手カードを押した 2:台カード
		dr1stx,dr1sty,distx,disty,	//ドラッグ開始時の値とずれ幅
		drx,dry,bfx,bfy,bfpl,		//移動後、動かす前の配列
		hntcnt,				//マウスクリックの回数
		allx,ally;			//全パネルのサイズ
	/**
	 * finishfl false shows the no-move message; drgst stays true from a press on a card until the
	 * first drag event builds the backdrop.
	 */
	boolean	dspfl,finishfl,drgst,
		chofl,				//カードを選択したかどうかのフラグ
		hntfl;				//ヒントを表示するかどうかのフラグ
	/**
	 * Offset of the play area inside the applet; mouse handlers subtract it before hit-testing.
	 */
	final int zx=8,zy=38;			//パネルの余白

	Button trybt;	//ゲームを開始(再開)
	Button setbt;	//設定画面を表示

	Font f1=new Font("TimesRoman",Font.BOLD,30);	//ゲームクリアの表示
	String kans="CONGRATULATION!";	//この文字列のサイズを得ておく
	/**
	 * Measured once in f1 so kansei and playgame can centre the win text.
	 */
	int kanlen=getFontMetrics(f1).stringWidth(kans);

	/**
	 * Sizes the buffers from the applet size, adds buttons and listeners, and queues both sheets;
	 * loading completes in run. The second setBackground leaves green as the colour getBackground
	 * returns for clearing the play area.
	 */
	public void init(){
			/* GUIデータの設定 */
		setLayout (null );
			// レイアウトマネージャなし
		// サイズを記憶
		allx=getSize().width-zx*2 ;
		// The height leaves zy on top plus room below for the footer text.
		ally=getSize().height-zy-10-13 ;
		// 全パネルのサイズ分のダブルバッファ
		setBackground(new Color(208 ,158 ,0 ));
		setForeground(Color.black );
		imgfix=createImage(getSize().width,getSize().height);
		gfix=imgfix.getGraphics();
		// パネルと同サイズのダブルバッファ
		setBackground(new Color(0 ,128 ,0 ));
		setForeground(Color.black );
		// imgbf and imgdr have the same size, so the drag backdrop can be copied onto gbf at 0,0.
		imgbf=createImage(allx,ally);
		gbf=imgbf.getGraphics();
		imgdr=createImage(allx,ally);
		gdr=imgdr.getGraphics();
		dspfl=true;
		mtnum=0 ;		//イメージトラッキング
		msgfl=true ;

		//メニューボタン
		add (trybt=new Button("開　始"));
		trybt.setBounds (50,10,60,20 );
		add (setbt=new Button("設　定"));
		setbt.setBounds (130,10,60,20 );
		trybt.addActionListener (this );//ボタンの位置とリスナーを設定
		setbt.addActionListener (this );

		// イベントのリスナーを登録
		addMouseListener  (this);
		addMouseMotionListener (this);

		// イメージの呼び込み
		mt=new MediaTracker (this);
		// Both sheets share tracker ID 0, which run waits for before measuring card size.
		cdimg=getImage(getCodeBase(),"trump.gif");
		mt.addImage (cdimg, 0);
		bkimg=getImage (getCodeBase(),"back.gif");
		mt.addImage (bkimg,0 );

		backnum=1 ;
		// Border and titles are drawn once into gfix; paint only overlays the play area
		// afterwards.
		dspset(gfix);
	}

	/* カードの絵を作る */
	public void cardini(){
		// A new tracker whose ID 1 covers every derived image, waited on by run.
		mt=new MediaTracker (this);
			// ドラッグ時用のダークイメージ(dkimgを作ってから
			// そこから切る)
		ImageFilter filter = new DarkFilter ();
		ImageProducer producer =
		  new FilteredImageSource(cdimg.getSource(), filter);
		dkimg=createImage(producer);
			//dkimgをトラッカーに登録
		mt.addImage (dkimg,1);
		for(int i=0 ;i<4 ;i++){
			for(int j=0 ;j<13 ;j++){
				// Sheet row i is suit i and column j is rank j+1; for i=2, j=0 the id is 27,
				// cropped at (0, 2*cdh).
				int k=i*13 +j+1 ;
				cardimg[k ] =
				  createImage(new FilteredImageSource(cdimg.getSource()
				    ,new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
				darkimg[k ] =
				  createImage(new FilteredImageSource(dkimg.getSource()
				    ,new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
					//カード(52枚)をトラッカーに登録
				mt.addImage (cardimg[k ],1 ) ;
				mt.addImage (darkimg [k],1 ) ;
			}
		}
		//伏せ札の絵を作る
		for(int i=0 ;i<backmax;i++){
			backimg[i ] =
			  createImage(new FilteredImageSource(bkimg.getSource()
			    ,new CropImageFilter(i*cdw,0 ,cdw,cdh)));
			mt.addImage (backimg[i ],1 ) ;
		}

		// カードの列の間隔とずれ幅
		w=(allx-cdw*9 -28 )/7 ;
		h=(ally-cdh-10 )/(dspm-1 );	//カードの重なりを自動計算
		if(h<(int)(cdh/6.4 ))
			h=(int)(cdh/6.4 );
		else if(h>cdh/5 +1 )	//カードが少ないと広がりすぎ
			h=cdh/5 +1 ;
		dspm=(ally-cdh-10 )/h+1 ;	//ずれの大きさからdspm自動計算
		tex=(allx-cdw*9 -w*7 -12 )/2 ;
		// Places the top row so dspm cards at step h end 10 px above the bottom of the play area.
		tey=ally-cdh-h*(dspm-1 )-10 ;
		bax=tex+cdw+zx+4 ;
		bay=tey;
		// Span over which a column longer than dspm is spread.
		disth=ally-bay-cdh;
		bafl=2 ;
		sqfl=2 ;
		stfl=3 ;
		restart();
	}

	// カードをセットし直す
	public void restart(){
		for(int i=0 ;i<8 ;i++){
			for(int j=0 ;j<31 ;j++){
				ba[j ][i ]=0 ;
			}
		}
		for(int i=0 ;i<28 ;i++){
			te[i ]=0 ;
		}
		chofl=false ;
		finishfl=true ;
		hntfl=false ;
		hntcnt=0 ;
		mtnum=2 ;

		do{
			cardset();
		}while (!cardcheck());
	}

	// カードをセットする
	public void cardset(){
		// カードを混ぜる
		int rd[]=new int[52 ];
		for(int i=0 ;i<52 ;i++){
			rd[i ]=i+1 ;
		}
		// Each step swaps position i with a random position in i..51, so every order of the deck
		// can come out.
		for(int i=0 ;i<51 ;i++){
			int num=(int)(Math.random()*(52 -i));
			int es=rd[num +i ];
			rd[num +i ]=rd[i ];
			rd[i ]=es;
		}
		int num=0 ;
		// The first 24 shuffled cards go three to a column in rows 1..3; op 3 leaves only the
		// bottom card face up.
		for(int i=0 ;i<8 ;i++){
			for(int j=1 ;j<=3 ;j++){
				ba[j ][i ]=rd[num ];
				num++;
			}
			ba[0 ][i ]=3 ;
			sq[i ]=3 ;
			mv[i ]=3 ;
			op[i ]=3 ;
		}
		// The other 28 become the stock in shuffled order.
		for(int i=24 ;i<52 ;i++){
			te[i -24 ]=rd[i ];
		}
		tenum=28 ;
		dinum=0 ;
		endnum();
		// dinum…揃ったカードの枚数を計算にいれる
	}

	//塗る
	public void paint(Graphics g){
		gfix.drawImage (imgbf,zx,zy,this );
		g.drawImage (imgfix,0 ,0 ,this );
	}

	/**
	 * Overridden so AWT does not clear the screen before paint copies the buffer.
	 */
	public void update(Graphics g){
		paint(g);
	}

	public void start(){
		// Only starts the loader while loading is unfinished.
		if(th == null && mtnum < 2){
			th = new Thread(this);
			th.start();
		}
		repaint();
	}

	public void stop(){
		if(th != null && mtnum >= 2){
			th = null;
		}
	}

	public void destroy(){
		gfix.dispose();		//ダブルバッファのメモリ解放
		gbf.dispose();
		gdr.dispose();
		//リスナー解放
		removeMouseListener(this);
		removeMouseMotionListener(this);
	}

	/**
	 * With mtnum below 2 it loads and prepares images, then draws the board; with mtnum 2 it plays
	 * the win animation.
	 */
	public void run(){
		if(mtnum<2 ){
			dspfl=true ;
				//点滅表示の切り替え用フラグ
			// イメージが全てロードされるまで待つ
			while(!mt.checkID(0 ,true)){
				openwait(gbf);
					// イメージがロードされるまで、
					// 点滅文字でメッセージを表示する。
				try{
					Thread.sleep(500);
				}catch (InterruptedException e){
				}
			}

			// カードの幅・高さを求める
			cdw=(cdimg.getWidth (this )+1 )/13 ;
			cdh=(cdimg.getHeight (this )+1 )/4 ;

			// backmaxを求める
			backmax=(bkimg.getWidth (this )+1 )/cdw;
			if(backmax>13 )
				backmax=13 ;
			mtnum=1 ;
			openwait(gbf);
			cardini();
			while(!mt.checkID(1 ,true)){
				openwait(gbf);
				try{
					Thread.sleep(500);
				}catch (InterruptedException e){
				}
			}
			mtnum=2 ;
			// Setting th to null lets a win create a fresh thread later; run() itself ends after
			// this branch.
			stop();
			playgame(gbf);
		}
		else if(mtnum==2 ){
			// Fifteen steps raise mtnum from 3 to 17, and since kans has 15 characters the last
			// step shows it whole.
			for(int i=0 ;i<15 ;i++){
				mtnum++;
				kansei(gbf);
				try{
					Thread.sleep(150);
				}catch (InterruptedException e){
				}
			}
			// After this mtnum stays above 2, so playgame draws the text directly instead of
			// starting another animation.
			stop();
		}
	}

	// イメージがロードされるまで、点滅文字でメッセージを表示する。
	public void openwait(Graphics g){
		g.setColor (getBackground ());
		g.fillRect (0 ,0,allx,ally);
		g.setFont (new Font("TimesRoman" ,Font.BOLD ,26 ));
		g.setColor (new Color(255 ,255 ,0 ));
		// 点滅
		if(dspfl){
			dspfl=false ;
			if(mtnum==0 )
				g.drawString("Loading .....",(allx-130 )/2 ,(ally-120 )/2 );
			else
				g.drawString("Setting .....",(allx-130 )/2 ,(ally-120 )/2 );
		}
		else{
			dspfl=true ;
		}
		repaint();
	}

	//クリアの文字を1文字ずつ表示する
	public void kansei(Graphics g){
		// Uses the font f1 and black colour playgame set on gbf just before starting the animation
		// thread.
		g.drawString(kans.substring(0 ,mtnum-2 ),
			(allx-kanlen)/2 ,ally/2 );
		repaint();
	}

	// 最初にウインドウを書く
	public void dspset(Graphics g){
		//全体の背景
		g.setColor (new Color(208 ,158 ,0 ));
		g.fillRect (0 ,0,getSize ().width,getSize ().height);
		//タイトルと境界線
		g.setColor (Color.black );
		g.drawRect (zx-3 ,zx-3 ,getSize ().width-11 ,getSize ().height-26 );
		g.drawLine (zx-3 ,zx+27 ,allx+10 ,zx+27 );
		// タイトルの文字
		g.setFont (new Font("TimesRoman" ,Font.BOLD ,26 ));
		g.drawString("S  M  A  L  L  S  P  I  D  E  R",allx-485 ,zy-8 );
		g.setFont (new Font("TimesRoman" ,Font.PLAIN ,12 ));
		g.drawString("S m a l l S p i d e r  Ver1.1",15 ,ally+54 );
		g.drawString("Copyright (c) 2007- Taro  All rights reserved",
			allx-235 ,ally+54 );
		//外側の段差
		g.setColor (new Color(0 ,96 ,0 ));
		g.drawLine (zx-2 ,zy-2 ,allx+9 ,zy-2 );
		g.drawLine (zx-2 ,zy-1 ,allx+8 ,zy-1 );
		g.drawLine (zx-2 ,zy ,zx-2 ,ally+zy+1);
		g.drawLine (zx-1 ,zy ,zx-1 ,ally+zy+0);
		g.setColor (new Color(0 ,158 ,0 ));
		g.drawLine (allx+9 ,zy-1 ,allx+9 ,ally+zy+1);
		g.drawLine (allx+8 ,zy ,allx+8 ,ally+zy+1);
		g.drawLine (zx-0 ,ally+zy+0 ,allx+7 ,ally+zy+0);
		g.drawLine (zx-1 ,ally+zy+1 ,allx+7 ,ally+zy+1);
	}

	// 台の枠とスコアを表示させる
	public void playgame(Graphics g){
		g.setColor (getBackground ());
		g.fillRect (0 ,0,allx,ally);
		g.setColor (Color.black );
		g.setFont (new Font("TimesRoman" ,Font.BOLD ,14 ));
		g.drawString("残り枚数",tex,tey+cdh+30);
		g.drawString("："+(52 -dinum)
			,tex,tey+cdh+50 );
		//手カードの山
		g.setColor (new Color(0 ,158 ,0 ));
		if(tenum==0 ){		//何も残されていない
			g.drawRect (tex,tey,cdw,cdh);
		}
		else		//裏向きの山がある
			g.drawImage(backimg[backnum ],tex,tey,this );
		//台
		for(int i=0 ;i<8 ;i++){
			int prx=bax+(i)*(cdw+w);
			// prx,pryは表示するカードの左上のX,Y座標
			int mai=ba[0 ][i ];
			// maiは各列のカードの枚数
			if(mai>0 ){
				dsh=h;
				if(mai>dspm){
					// A long column is squeezed into disth; with disth 394 and 25 cards the step
					// becomes 394/24+1 = 17.
					dsh=disth/(mai-1 )+1 ;
					// カードが重なって見えるように、
				}
				// The selected group, rows bfy and below of column bfx, is drawn dark.
				if(chofl && bfpl==2 && bfx==i){
					for(int j=1 ;j<=mai;j++){
						int pry=bay+dsh*(j)-dsh;
						if(j>=bfy)
							g.drawImage(darkimg[ba[j ][i ]],prx,pry,this );
						else if(j>=op[i])
							g.drawImage(cardimg[ba[j ][i ]],prx,pry,this );
						else
							g.drawImage(backimg[backnum ],prx,pry,this );
					}
				}
				// 通常時の台カードの描画
				else{
					for(int j=1 ;j<=mai;j++){
						int pry=bay+dsh*(j)-dsh;
						if(j>=op[i])
							g.drawImage(cardimg[ba[j ][i ]],prx,pry,this );
						else
							g.drawImage(backimg[backnum ],prx,pry,this );
					}
				}
			}
			// 台カードの枠のみ
			else
				g.drawRect(prx,bay,cdw,cdh);
		}
		//カードが置けない
		if(!finishfl){
			g.setColor (Color.red );
			g.drawString("これ以上、",tex,tey+cdh+80 );
			g.drawString("置けません。",tex,tey+cdh+100 );
			//finishflは動かせるカードが無い場合にfalseで
			//指定のstringを表示しておく。
		}
		//ゲームクリア
		if(dinum==52){
			g.setColor (Color.black );
			g.setFont (f1);
			// Starts the animation only once, while mtnum is still 2.
			if(mtnum==2 ){ //クリア表示のアニメーションがまだなら
				th=new Thread (this);
				th.start ();
			}
			else
				g.drawString(kans,(allx-kanlen)/2,ally/2);
			// Keeps the no-move message off after a win.
			finishfl=true ;
		}
		repaint();
	}

	// ドラッグ中に背景を書き直す
	public void dragimgfx(Graphics g){
		g.setColor (getBackground ());
		g.fillRect (0 ,0,allx,ally);
		g.setColor (Color.black );
		g.setFont (new Font("TimesRoman" ,Font.BOLD ,14 ));
		g.drawString("残り枚数",tex,tey+cdh+30);
		g.drawString("："+(52 -dinum)
				,tex,tey+cdh+50 );

		if(!finishfl){
			g.setColor (Color.red );
			g.drawString("これ以上、",tex,tey+cdh+80 );
			g.drawString("置けません。",tex,tey+cdh+100 );
		}
	}

	// ドラッグ中に枠と一部カードを描き直す
	public void dragimgba(Graphics g){
		g.setColor (new Color(0 ,158 ,0 ));	//描画色を緑に変える
			//手カードの山
		if(tenum==0 ){
				//何も残されていなければ枠だけ
			g.drawRect (tex,tey,cdw,cdh);
		}
		else	//裏向きの山がある
				g.drawImage(backimg[backnum ],tex,tey,this );
			//台
		for(int i=0 ;i<8 ;i++){
			int prx=bax+(i)*(cdw+w);
			int mai=ba[0 ][i ];
			// maiは各列のカードの枚数
			if(mai>0 ){
				dsh=h;
				if(mai>dspm){
					dsh=disth/(mai-1 )+1 ;
						//カードが重なって見えるように、
						//状況によってずれを大きくする
				}
				if(prspl>0 && chox==i ){
					if(choy>1 ){
						for(int j=1 ;j<choy;j++){
							int pry=bay+dsh*(j)-dsh;
							if(j>=op[i ])
								g.drawImage(cardimg[ba[j ][i ]],prx,pry,this );
							else{
								g.drawImage(backimg[backnum ],prx,pry,this );
							}
						}
					}
					else
						g.drawRect(prx,bay,cdw,cdh);
				}
				// 通常時の台カードの描画
				else{
					for(int j=1 ;j<=mai;j++){
						int pry=bay+dsh*(j)-dsh;
						if(j>=op[i ])
							g.drawImage(cardimg[ba[j ][i ]],prx,pry,this );
						else
							g.drawImage(backimg[backnum ],prx,pry,this );
					}
				}
			}
				//台カードの枠のみ
			else
				g.drawRect(prx,bay,cdw,cdh);
		}
	}

	// ドラッグ中にカードを描き直す
	public void dragameba(Graphics g){
		// 背景のイメージを描く
		g.drawImage(imgdr,0 ,0 ,this );
		// 移動中の列のカードの枚数
		int mai=ba[0 ][chox ];
		dsh=h;
		if(mai>dspm){
			dsh=disth/(mai-1 )+1 ;
		}
		for(int i=choy;i<=mai;i++){
			g.drawImage(cardimg[ba[i ][chox ]],drx,
				dry+dsh*(i-choy ),this );
		}
	}

	public void actionPerformed(ActionEvent e){
		// [try]
		if(e.getSource () == trybt ){
			restart();
			playgame(gbf);
		}
		// [set]
		else if(e.getSource () == setbt ){
			chngfl=false ;
			// chngfl is cleared before the dialog is shown and checked after setVisible returns;
			// when set, the game is redealt.
			SetSSp setei=new SetSSp(getFrame (),"設　　定　　変　　更",true );
			setei.setVisible (true);
			if(chngfl){
				chngfl=false ;
				restart();
				playgame(gbf);
			}
		}
	}

	// マウスを押した時
	public void mousePressed(MouseEvent e){
		// Records where the press hit: prspl 1 for the stock, 2 for a column, with chox the column
		// and choy the row.
		int x=e.getX ()-zx,y=e.getY ()-zy;
		drgst=false ;
		int sitenx=0,siteny=0 ;
		// prspl 1:手カードを押した 2:台カード
		chox=0 ;
		choy=0 ;
		prspl=0 ;
		dr1stx=x;
		dr1sty=y;
		// 手カードの絵を押した時
		if(x>=tex && x<=tex+cdw && y>=tey && y<=tey+cdh){
			prspl=1 ;
		}
		// 台カードを押した時
		else if(x>=bax && x<=bax+cdw*8 +w*7 && y>=bay){
			for(int i=0 ;i<8 ;i++){
				sitenx=bax+(i)*(cdw+w);
				if(x>=sitenx && x<=sitenx+cdw){
					int mai=ba[0 ][i ];
					chox=i ;
					// カードが置かれていない時
					if(mai==0 ){
						if(y>=bay && y<=bay+cdh){
							prspl=2 ;	return;
						}
					}
					// カードが置かれている時
					else if(mai>0 ){
						dsh=h;
						if(mai>dspm){
							dsh=disth/(mai-1 )+1 ;
						}
						// Only face-up rows are hit-tested; each covers dsh px except the bottom
						// card, which covers cdh. With bay 10 and dsh 20, row 3 covers y 50..69.
						for(int j=op[i ];j<=mai;j++){
							int taka=cdh;
							if(j==mai)
								taka=cdh;
							else
								taka=dsh;
							siteny=bay+dsh*(j)-dsh;
							if(y<siteny+taka
							  && y>=siteny){ //一番下のカードだけはカード全体の高さで判定する
								drgst=true ;
								choy=j;
								// Grab offset so the dragged cards keep their position under the
								// pointer.
								distx=x-sitenx;
								disty=y-siteny;
								prspl=2 ;	return;
							}
						}
					}
				}
			}
		}
	}

	// マウスを離した時
	public void mouseReleased(MouseEvent e){
		// Repeats the press hit-test for the release point into rlspl, canx and cany.
		int x=e.getX ()-zx,y=e.getY ()-zy;
		int rlspl=0 ;	//どこで離したかのフラグ
		int canx=0,cany=0 ;
		// 手カードを押した時
		if(x>=tex && x<=tex+cdw && y>=tey && y<=tey+cdh){
			rlspl=1 ;
		}
		//台カードを押した時
		else if(x>=bax && x<=bax+cdw*8 +w*7 && y>=bay){
			// The labelled break leaves both loops once a row is hit.
			colloop:
			for(int i=0 ;i<8 ;i++){
				int sitenx=bax+(i)*(cdw+w);
				if(x>=sitenx && x<=sitenx+cdw){
					int mai=ba[0 ][i ];
					canx=i ;
					// カードが置かれていない時
					if(mai==0 ){
						if(y>=bay && y<=bay+cdh){
							rlspl=2 ;	break;
						}
					}
					// カードが置かれている時
					else if(mai>0 ){
						dsh=h;
						if(mai>dspm){
							dsh=disth/(mai-1 )+1 ;
						}
						for(int j=op[i ];j<=mai;j++){
							int taka=cdh;
							if(j==mai)
								taka=cdh;
							else
								taka=dsh;
							int siteny=bay+dsh*(j)-dsh;
							if(y<siteny+taka && y>=siteny){
								cany=j;
								rlspl=2 ;	break colloop;
							}
						}
					}
				}
			}
		}
		// Less than 7 px of travel each way, with press and release on the same spot, counts as a
		// click; anything else is treated as a drag.
		int sitenx=Math.abs (x-dr1stx),siteny=Math.abs (y-dr1sty);
		if(sitenx<7 && siteny<7 && prspl==rlspl && prspl>0
		  && chox==canx && choy==cany){
			if(!chofl){
				bfpl=0 ;
				switch (rlspl){
				case 0 :	break;
				// 手カードの絵を押した時
				case 1 :
					if(tenum>0 ){
						int num;	//カードを動かす枚数
						if(tenum>8 )
							num=8 ;
						else
							num=tenum;
						//カードを台に配る
						for(int i=1 ;i<=num;i++){
							int mai=ba[0 ][i -1 ];
							// 台の枚数
							ba[mai+1 ][i -1 ]=te[tenum-i ];
							//台の列の一番下に手カードをコピーする
							ba[0 ][i -1 ]++;
							te[tenum-i ]=0 ;
							//手カードをクリアにする
							if(mai==0 ){
								sq[i -1 ]=1 ;
								op[i -1 ]=1 ;
								mv[i -1 ]=1 ;
							}
							else{ sqncheck(i -1 );
							}
						}
						tenum-=num;
					}
					break;
				// 台カードを押した時
				case 2 :
					int mai=ba[0 ][canx ];
					if(mai>0 && choy>0 ){
						// Clicking the bottom card always selects it alone; any higher row needs
						// to start the mv run, or the sq run when sqfl is 1.
						if(cany==mai){
							// 1枚だけを選択
							bfx=canx;
							bfy=cany;
							bfpl=2 ;
							chofl=true ;
						}
						else{
							if(sqfl>0 ){
								if(cany==mv[canx ]){
									// 置くことのできる組を選択
									bfx=chox;
									bfy=cany;
									bfpl=2 ;
									chofl=true ;
								}
								else if(sqfl==1 && cany==sq[canx ]){
									// 自分で選択する時の組の範囲
									bfx=chox;
									bfy=cany;
									bfpl=2 ;
									chofl=true ;
								}
							}
						}
					}
					break;
				}
			}
			// カードを選択
			else{
				// A second click clears the selection whether or not the move succeeds.
				chofl=false ;
				switch (rlspl){
				case 1 :	break;
				case 2 :
					if(bfpl==2 && canx!=bfx){
						int mai=ba[0 ][canx ];
						int num=ba[0 ][bfx ];
						int nxnum=ba[mai][canx ];
						int bfnum=ba[bfy][bfx ];
						// sa counts cards from bfy to the bottom; with num 7 and bfy 5, three
						// cards go to rows mai+1..mai+3 of the target.
						int sa=num-bfy+1 ;
						// 重ねられるか、移動先の列にsaの枚数が収まるか
						if(checkset(nxnum,bfnum,0 ,false )
						  && mai+sa<=30 ){
							for(int i=1 ;i<=sa;i++){
								ba[mai+i ][canx ]=ba[bfy+i -1 ][bfx ];
								ba[bfy+i -1 ][bfx ]=0 ;
							}
							// mv,opの値変更
							if(bfy==op[bfx ])
								op[bfx ]--;
							if(mai==0 )
								op[canx ]=1 ;
							ba[0 ][canx ]+=sa;
							ba[0 ][bfx ]-=sa;
							sqncheck(bfx);
							sqncheck(canx);
						}
					}
					break;
				}
			}
		}
		else{
			switch (rlspl){
			case 0 :	break;
			// 手カードの絵を押した時
			case 1 :	break;
			// 台カードを押した時
			case 2 :
				// A drag to another column uses the same start rules as a click selection.
				if(prspl==2 && chox!=canx){
					int num=ba[0 ][chox ];
					boolean fl=false ;
					if(num>0 && choy>0 ){
						// 動かすことのできる範囲か確認する
						if(num==choy)
							fl=true ;
						else if(sqfl>0 ){
							if(choy==mv[chox ])
								fl=true ;
							else if(sqfl==1 && choy==sq[chox ])
								fl=true ;
						}
						if(fl){
							int mai=ba[0 ][canx ];
							int nxnum=ba[mai][canx ];
							int bfnum=ba[choy][chox ];
							int sa=num-choy+1 ;
							if(checkset(nxnum,bfnum,0 ,false )
							  && mai+sa<=30 ){
								for(int i=1 ;i<=sa;i++){
									ba[mai+i ][canx ]=ba[choy+i -1 ][chox ];
									ba[choy+i -1 ][chox ]=0 ;
								}
								if(choy==op[chox ])
									op[chox ]--;
								if(mai==0 )
									op[canx ]=1 ;
								ba[0 ][canx ]+=sa;
								ba[0 ][chox ]-=sa;
								sqncheck(chox);
								sqncheck(canx);
							}
						}
					}
				}
				break;
			}
		}
		// Every release, moved or not, refreshes the stuck flag and completed count and redraws.
		finishfl=cardcheck();
		endnum();
		playgame(gbf);
	}

	// マウスをクリック
	public void mouseClicked(MouseEvent e){
		// Raw coordinates: two right clicks in the top corner right of the play area, with no
		// mouse movement between them, ask for a hint.
		int x=e.getX (),y=e.getY ();
		// 3:右クリック
		int p=e.getButton ();
		if(x>allx+10 && y<10 && p==3 ){
			hntcnt++;
			if(hntcnt==2 ){
			// ヒントを出す
				chofl=false ;
				bfx=0 ;
				bfy=0 ;
				hntcnt=0 ;
				hntfl=true ;
				cardcheck();
				playgame(gbf);
			}
		}
	}

	// マウスを動かした時にヒントを表示できなくなる
	public void mouseMoved(MouseEvent e){
		hntcnt=0 ;
		hntfl=false ;
	}
	public void mouseEntered(MouseEvent e){
	}
	public void mouseExited(MouseEvent e){
	}

	// マウスをドラッグ
	public void mouseDragged(MouseEvent e){
		int x=e.getX ()-zx,y=e.getY ()-zy;
		// Only a face-up card that was pressed while nothing was selected can be dragged.
		if(prspl==2 && !chofl && choy>=op[chox ] && choy>0 ){
			drx=x-distx;
			dry=y-disty;	//画像移動

			if(drgst){
				drgst=false ;	//一度処理したら元に戻す
				dragimgfx(gdr);
				dragimgba (gdr);
			}
			dragameba (gbf);
			repaint();
		}
	}

	// ２枚のカードが組になるかどうかを返す
	public boolean checkset(int nn,int bn,int ud,boolean akfl){
		// bnをnnの下に置けるならtrueを、そうでないなら
		// falseを返す。
		boolean flg=false ;
		boolean ofl=false ;
		if(bn>0 ){	//動かすカードがあるなら
			int nc=(nn-1 )%13 +1 ;
			int ns=(nn-1 )/13 ;
			int bc=(bn-1 )%13 +1 ;
			int bs=(bn-1 )/13 ;
			// nn 0 stands for an empty column: bafl 1 accepts only a rank-13 card, bafl 2 any
			// card.
			if(nn==0 ){
				switch (bafl){
				case 1 :
					if(bc==13 )
						flg=true ;
					break;
				case 2 :
					flg=true ;
					break;
				}
			}
			else if(bc>0 ){
				// 順番
				switch (ud){
				// 下から上
				case 0 :
					// 条件 A
					if(akfl){
						if(nc==1 )
							nc=14 ;
					}
					if(bc+1 ==nc)
						ofl=true ;
					break;
				// 上から下
				case 1 :
					// 条件 A
					if(akfl){
						if(nc==13 )
							nc=0 ;
					}
					if(bc-1 ==nc)
						ofl=true ;
					break;
				// 上下どちらでも
				case 2 :
					// 条件 A
					if(akfl){
						if(bc==1 && nc==13 ||
							bc==13 && nc==1 )
							ofl=true ;
					}
					if(!ofl && (bc-1 ==nc || bc+1 ==nc))
						ofl=true ;
					break;
				}
				if(ofl){
					// stfl 0 needs the same suit, 1 a different suit-index parity, 2 the same
					// parity and 3 nothing more.
					switch (stfl){
					case 0 :
						if(bs==ns)
							flg=true ;
						break;
					case 1 :
						if(bs%2 !=ns%2)
							flg=true ;
						break;
					case 2 :
						if(bs%2 ==ns%2)
							flg=true ;
						break;
					case 3 :
						flg=true ;
						break;
					}
				}
			}
		}
		return flg;
	}

	//台のカードの並びをチェックする
	public void sqncheck(int x){
		int num=ba[0 ][x ];
		// xは列番号
		sq[x ]=1 ;
		mv[x ]=1 ;
		if(num>1 ){
			// sq
			int bfnum=ba[num][x ];
			int bfcd=(bfnum-1 )%13 +1 ;
			int bfst=(bfnum-1 )/13 ;
			for(int i=num-1 ;i>0 ;i--){
				int nxnum=ba[i ][x ];
				int nxcd=(nxnum-1 )%13 +1 ;
				int nxst=(nxnum-1 )/13 ;
				// cd
				if(bfcd+1 !=nxcd){ sq[x ]=i+1 ;
					break;}
				// st
				boolean fl=false ;
				if(stfl==0 ){
					// 絵柄が同じか
					if(bfst==nxst)
						fl=true ;
				}
				else if(stfl==1 ){
					// 異なる色
					if(bfst%2 !=nxst%2)
						fl=true ;
				}
				else if(stfl==2 ){
					// 同じ色
					if(bfst%2 ==nxst%2)
						fl=true ;
				}
				else if(stfl==3 ){
					// なんでもいい
					fl=true ;
				}
				if(!fl){ sq[x ]=i+1 ;
					break;}
				bfcd=nxcd;
				bfst=nxst;
			}
			// mv
			bfnum=ba[num][x ];
			bfcd=(bfnum-1 )%13 +1 ;
			bfst=(bfnum-1 )/13 ;
			for(int i=num-1 ;i>0 ;i--){
				int nxnum=ba[i ][x ];
				int nxcd=(nxnum-1 )%13 +1 ;
				int nxst=(nxnum-1 )/13 ;
				// cd 数字が連続しているか
				if(bfcd+1 !=nxcd){ mv[x ]=i+1 ;
					break;}
				// st 同じ絵柄か
				if(bfst!=nxst){ mv[x ]=i+1 ;
					break;}
				bfcd=nxcd;
				bfst=nxst;
			}
			// Runs never reach into face-down rows.
			if(sq[x ]<op[x ])
				sq[x ]=op[x ];
			if(mv[x ]<op[x ])
				mv[x ]=op[x ];
		}
		else if(num==0 ){
			sq[x ]=0 ;
			mv[x ]=0 ;
		}
	}

	// 動かせるカードがあるかどうかチェックする。
	// hntflの時は見つけたカードを選択状態にする
	public boolean cardcheck(){
		//動かせるならtrueを返す
		boolean chkfl=false ;
		for(int i=0 ;i<8 ;i++){
			int mai=ba[0 ][i ];
			for(int j=0 ;j<8 ;j++){
				if(i==j)
					continue;
				int num=ba[0 ][j ];
				if(num<=0)continue;
				// For an empty target mai is 0, so nxnum reads the count 0 and checkset uses the
				// empty-column rule.
				int nxnum=ba[mai][i ];
				int bfnum=ba[num][j ];
				int nxst=(nxnum-1 )/13 ;
				int bfst=(bfnum-1 )/13 ;
				// A bottom card that is its own suit run counts if it lands on its own suit,
				// empties its column, or uncovers a card that fits on a third column.
				if(checkset(nxnum,bfnum,0 ,false ) && mai<30 && num==mv[j ]){
						// 同じ絵柄に重ねられる
					if(bfst==nxst){
						if(hntfl){
							bfx=j;
							bfy=num;
							chofl=true ;
							bfpl=2 ;
						}
						chkfl=true ;	break;
					}
						// 動かすと列が空く
					if(num<=1 ){
						if(hntfl){
							bfx=j;
							bfy=num;
							chofl=true ;
							bfpl=2 ;
						}
						chkfl=true ;	break;
					}
						// 動かした後、その上のカードを他の列に置ける
					int bnum=ba[num-1 ][j ];
					for(int k=0 ;k<8 ;k++){
						if(i==k || j==k)
							continue;
						int nm=ba[0 ][k ];
						if(nm>0 ){
							int nnum=ba[nm][k ];
							if(checkset(nnum,bnum,0 ,false ) && nm<30 ){
								if(hntfl){
									bfx=j;
									bfy=num;
									chofl=true ;
									bfpl=2 ;
								}
								chkfl=true ;	break;
							}
						}
					}
					if(chkfl)	break;
				}
				// Then the whole same-suit run from mv[j], counted if it is also the whole colour
				// run or lands on its own suit.
				bfnum=ba[mv[j ]][j ];
				bfst=(bfnum-1 )/13 ;
				if(checkset(nxnum,bfnum,0 ,false ) && mai+num-mv[j ]<30 ){
					// 組全体を動かせる
					if(mv[j ]==sq[j ]){
						if(hntfl){
							bfx=j;
							bfy=mv[j ];
							chofl=true ;
							bfpl=2 ;
						}
						chkfl=true ;	break;
					}
						// 同じ絵柄に重ねられる
					if(bfst==nxst){
						if(hntfl){
							bfx=j;
							bfy=mv[j ];
							chofl=true ;
							bfpl=2 ;
						}
						chkfl=true ;	break;
					}
				}
				if(sqfl==1 ){
					bfnum=ba[sq[j ]][j ];
					if(checkset(nxnum,bfnum,0 ,false ) && mai+num-sq[j ]<30 ){
						if(hntfl){
							bfx=j;
							bfy=sq[j ];
							chofl=true ;
							bfpl=2 ;
						}
						chkfl=true ;	break;
					}
				}
			}
			if(chkfl)	break;
		}
		// メッセージを出さない、手カードが残っている、クリア済みの時は置けるとみなす
		if(!msgfl || tenum>0 || dinum==52 )
			chkfl=true ;
		return chkfl;
	}

	// 揃ったカードの枚数を数える
	public void endnum(){
		// Counts face-up neighbour pairs of the same suit with the upper card one rank higher; a
		// 13-card column of 12 such pairs counts 13, so dinum reaches 52 only when four full suits
		// are stacked.
		dinum=0 ;
		for(int i=0 ;i<8 ;i++){
			int mai=ba[0 ][i ];
			int cnt=0 ;
			if(mai>1 && mai>op[i ]){
				for(int j=op[i ];j<mai;j++){
					int bfnum=ba[j ][i ];
					int bfcd=(bfnum-1 )%13 +1 ;
					int bfst=(bfnum-1 )/13 ;
					int nxnum=ba[j +1 ][i ];
					int nxcd=(nxnum-1 )%13 +1 ;
					int nxst=(nxnum-1 )/13 ;
					if(bfcd==nxcd+1 && bfst==nxst){
						cnt++;
					}
				}
			}
			if(cnt==12 && mai==13 )
				cnt=13 ;
			dinum+=cnt;
		}
	}

	/**
	 * 親ウインドウを返す
	 */
	public Frame getFrame(){
		// Walks up the container chain to the first Frame, returning null if there is none.
		Container parent = getParent();
		while(!(parent instanceof Frame)){
			if(parent == null){
				break;	//無限ループ回避
			}
			parent = parent.getParent();
		}
		return (Frame)parent;
	}
}
