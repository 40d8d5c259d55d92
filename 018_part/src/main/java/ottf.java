/*
 * Runs a solitaire card applet: 48 shuffled cards are dealt into eight columns of six, and four
 * more become base cards. The player moves column top cards onto a base whose rank differs by the
 * base's position plus one, wrapping around 13. A background thread loads and slices the card
 * sheets, then hands over to playgame, which redraws the play area into an off-screen buffer that
 * paint copies inside a fixed frame. Mouse press and release handlers map clicks or drags to a
 * column or base, update the ba and di arrays, and ask cardcheck whether any move remains. mtnum
 * tracks the phase: 0 and 1 while loading, 2 in play, above 2 during the finishing text.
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
 * アプレット用メインクラスで、各種データ処理及び
 * CUI関係その他を担う。
 */
public class ottf extends Applet implements 
	ActionListener, MouseListener, MouseMotionListener, Runnable
{
	/**
	 * シリアル番号
	 */
	private static final long serialVersionUID = 1L;
	// カードデータを格納する配列を定義
		Image cardimg[] = new Image[54]  ;               // 絵柄カード
		/**
		 * Indices 1 to 52 hold each card cropped from the sheet, and darkimg holds the darkened
		 * copies that mark a selected card; cardini never fills indices 0 and 53.
		 */
		Image darkimg[] = new Image[54]  ;               // 暗転カード
		/**
		 * Holds up to backmax card backs cut side by side from back.gif; backnum picks the one
		 * drawn over face-down cards.
		 */
		static Image backimg[] = new Image[13]  ;        // 裏面カード
		// バッファ＆ソース用定義
		Image cdimg, bkimg, dkimg ;
		/**
		 * gfix draws into imgfix, the whole applet with its frame; gbf draws into imgbf, the allx
		 * by ally play area; gdr draws into imgdr, the play area without the card being dragged.
		 */
		Graphics gfix, gbf, gdr ;
		Image imgfix, imgbf, imgdr ;
 		// トラッカーの番号を保持
		MediaTracker mt ;
		/**
		 * mtnum is 0 while the sheets load, 1 while the cropped images load, 2 in play, and 3 to
		 * 17 while the finishing text is shown.
		 */
		int mtnum ;
		// スレッドの初期定義
		Thread th = null ;
		// データ配列の定義
		int ba[][] = new int[7][8] ;     // 表記
		/**
		 * In ba, row 0 holds the count of cards left in each of the eight columns, and rows 1 to 6
		 * hold card numbers 1 to 52, set to 0 once moved; di holds the card now on top of each of
		 * the four bases.
		 */
		int di[] = new int[4] ;          // 基準
		static int cdw, cdh ;            // card width,height
		/**
		 * w is the horizontal gap between columns, and h is the vertical step between overlapping
		 * cards in a column.
		 */
		int w, h ;                       // カード移動用幅
		/**
		 * Starts at 48 and drops by one per move; 0 means the game is won.
		 */
		int banum ;                      // 残りカード数
		static int backmax, backnum ;    // カード表針の数＆表示指定
		Button trybt, setbt ;            // ボタンの定義
		/**
		 * chox and choy are the column and row pressed on, with chox holding the base index for a
		 * base; bax, bay and dix, diy are the top-left corners of the column area and the base
		 * row.
		 */
		int chox, choy, bax, bay, dix, diy ;
		int x1st, y1st ;		         // カード選択位置
		/**
		 * When bafl is true, every column card is drawn face up; otherwise only each column's top
		 * card is. When msgfl is false, cardcheck always reports a move.
		 */
		static boolean bafl, msgfl ;     // 表針＆表示の指定フラグ
		// ドラッグ処理の定義
		boolean drgst ;
		/**
		 * bfx and bfy are the column and row of the selected card, and bfpl is 1 once they are
		 * set; the card is drawn darkened while chofl is true.
		 */
		int bfx, bfy, bfpl ;
		boolean chofl ;
		/**
		 * prspl records where the press landed: 0 nowhere, 1 a column's top card, 2 a base.
		 */
		int chopl, prspl ;
		/**
		 * drx, dry is where the dragged card is drawn; distx, disty is the grab offset inside it;
		 * dr1stx, dr1sty is the press point, used to tell a click from a drag.
		 */
		int drx, dry, distx, disty, dr1stx, dr1sty ;
		// 終了フラグ処理
		boolean finishfl, dspfl ;
		/**
		 * Static; actionPerformed checks and clears it after the settings dialog returns, and a
		 * new deal follows if it was set.
		 */
		static boolean chngfl ;
		// 初期座標値の定義
		final int zx = 8, zy = 38 ;
		// ＣＵＩの定義
		int allx, ally ;
		/**
		 * While true, each cardcheck call also selects the playable card it finds.
		 */
		boolean hntfl ;           // ヒント指定フラグ
		int hntcnt ;              // マウスクリック数
		Font f1 = new Font("TimesRoman", Font.BOLD, 30)  ;
		String kans = "CONGRATULATION!" ;
		/**
		 * Width of kans in f1, used to centre the text horizontally.
		 */
		int kanlen = getFontMetrics(f1).stringWidth(kans) ;
		/*----- 処理内容の定義 -----*/
		public void init()
		{
			// アプレットの初期設定
			setLayout(null) ;
			// The play area is the applet minus the frame margins; paint places it at (zx, zy),
			// and mouse handlers subtract the same offsets.
			allx = getSize().width - 16 ;
			ally = getSize().height - 61 ;
			setBackground(new Color(208, 158, 0)) ;
			setForeground(Color.black);
			imgfix = createImage(getSize().width, getSize().height) ;
			gfix = imgfix.getGraphics() ;
			// This green stays the applet background, so openwait, playgame and dragimg clear the
			// play area with it.
			setBackground(new Color(0, 128, 0)) ;
			setForeground(Color.black);
			imgbf = createImage(allx, ally) ;
			gbf = imgbf.getGraphics() ;
			imgdr = createImage(allx, ally) ;
			gdr = imgdr.getGraphics() ;
			dspfl = true ;
			mtnum = 0 ;
			/**
			 * ボタン及び表示指定の定義
			 */
			bafl = false ;
			msgfl = true ;
			add(trybt = new Button("開　始")) ;
			trybt.setBounds(50, 10, 60, 20) ;
			add(setbt = new Button("設　定")) ;
			setbt.setBounds(130, 10, 60, 20) ;
			trybt.addActionListener(this) ;
			setbt.addActionListener(this) ;
			addMouseListener(this) ;
			addMouseMotionListener(this) ;
			/**
			 * カード画像の読み込み処理定義
			 */
			mt=new MediaTracker(this);
			// Both sheets are tracked under ID 0, and run waits on that ID before measuring them.
			cdimg = getImage(getCodeBase(), "trump.gif") ;
			mt.addImage(cdimg, 0) ;
			bkimg = getImage(getCodeBase(), "back.gif") ;
			mt.addImage(bkimg, 0) ;
			bafl = false ;
			// 表示変更処理
			chngfl = false ;
			backnum = 1 ;
			// The frame is drawn into imgfix only once; later paints only overwrite its play area.
			dspset(gfix) ;
		}
		/*----- カード画像の初期変更 -----
		 * 読み込んだカードイメージを分割し暗転画像作成
		 */
		public void cardini()
		{
			// The darkened sheet is built from the whole card sheet, and then both sheets are cut
			// on the same cdw by cdh grid.
			ImageFilter filter = new DarkFilter() ;
			ImageProducer producer = new FilteredImageSource(
					cdimg.getSource(), filter) ;
			dkimg = createImage(producer) ;
			mt = new MediaTracker(this)  ;
			mt.addImage(dkimg, 1)  ;
			for (int i = 0 ; i  < 4 ; i++) {
				for (int j = 0 ; j  < 13 ; j++) {
					// Cards are numbered 1 to 52 row by row; for example, row 1, column 0 gives k
					// = 14, cropped at (0, cdh).
					int k = i * 13 + j + 1 ;
					cardimg[k] = createImage(
							new FilteredImageSource(cdimg.getSource(), 
							new CropImageFilter(
						j * cdw, i * cdh, cdw, cdh)));
					darkimg[k] = createImage(
							new FilteredImageSource(dkimg.getSource(), 
							new CropImageFilter(
						j * cdw, i * cdh, cdw, cdh)));
					mt.addImage(cardimg[k], 1) ;
					mt.addImage(darkimg[k], 1) ;
				}
			}
			for(int i = 0 ; i < backmax ; i++){
				backimg[i] = createImage(
						new FilteredImageSource(bkimg.getSource(), 
						new CropImageFilter(i * cdw, 0, cdw, cdh)));
				mt.addImage(backimg[i], 1) ;
			}
			// 表示座標の設定
			w = (allx - 8 * cdw - 20) / 7 ;
			h = (ally - 30 - cdh * 2) / 5 ;
			bax = (allx - 8 * cdw - 7 * w) / 2 ;
			diy = (ally - 10 - 5 * h - cdh * 2) / 2 ;
			bay = diy + cdh + 10 ;
			// Offset by two columns, so the four bases line up above columns 2 to 5.
			dix = bax + 2 * (cdw + w) ;
			restart() ;
		}
		/*----- 山札の設定 -----
		 * 配列を初期化し新しい配列に変更する
		 */
		public void restart()
		{
			// Only rows 1 to 6 are cleared here; cardset resets the row 0 counts.
			for(int i = 0 ; i < 8 ; i++){
				for(int j = 1 ; j < 7 ; j++){
					ba[j][i] = 0;
				}
			}
			finishfl = true ;
			// Returning to 2 lets a later win start the finishing animation again.
			mtnum = 2 ;
			// 選択状態の解除
			chofl = false ;
			// ヒント指定
			hntfl = false ;
			hntcnt = 0 ;
			// カードセット処理
			do{
				cardset() ;
			} while(!cardcheck()) ;
		}
		/**
		 * カードのセット及び配列の設定
		 */
		public void cardset()
		{
			// 表針準備＆カード配列用カウンター
			int dwn = 1, mvn = 0 ;
			//基準用カード選択
			int num = 0, es ; 
			int[] rd = new int[52] ;
			// カード配列を初期化
			for(int i = 0 ; i < 52 ; i++) rd[i] = i + 1 ;
			// カード順番をシャッフル
			for(int i = 0 ; i < 51 ; i++){
				num = (int)(Math.random() * (52 - i)) ;
				es = rd[num + i] ;
				rd[num + i] = rd[i] ;
				rd[i] = es ;
			}
			// 順番に配列を代入
			num = 0 ;
			// The first 48 cards fill row by row: i=0 goes to ba[1][0], i=7 goes to ba[1][7] and
			// moves to row 2, and i=47 goes to ba[6][7]; cards 48 to 51 become di[0] to di[3].
			for(int i = 0 ; i < 52 ; i++){
				if(i < 48){ 
					ba[dwn][mvn] = rd[i] ;                
					if(mvn == 7){ 
						mvn = 0 ; dwn++ ;
					} else{ 
						mvn++ ; 
					}
				} else {
					di[num] = rd[i] ; num++ ;
				}
			}
			for(int i = 0 ; i < 8 ; i++) ba[0][i] = 6 ;
			banum = 48 ;
		}
		/*----- オーバーライド処理 -----*/
		public void paint(Graphics g)
		{
			// The play area buffer is pasted into the framed image, which is then drawn to the
			// screen in one call.
			gfix.drawImage(imgbf, zx, zy ,this) ;
			g.drawImage(imgfix, 0, 0, this) ;
		}
		/**
		 * 背景を消去せずに描画する
		 */
		public void update(Graphics g)
		{
			// Skips the default clearing, since paint covers the whole area from the buffer.
			paint(g) ;
		}
		/**
		 * スレッドの開始
		 * 指定するとスレッド処理を開始
		 * (run処理と同時)
		 */
		public void start()
		{
			// A thread starts only during loading; once mtnum reaches 2, start does nothing, and
			// the win animation thread is started from playgame.
			if(th==null && mtnum<2){
				th = new Thread(this) ;
				th.start() ;
			}
		}
		/**
		 * スレッドの停止
		 * スレッドは無効になり処理終了
		 */
		public void stop()
		{
			// Only drops the reference; run does not check th and ends on its own.
			if(th!=null && mtnum>=2){
				th = null ;
			}
		}
		/**
		 * メモリーの解放
		 */
		public void destroy()
		{
			gfix.dispose() ;
			gbf.dispose() ;
			gdr.dispose() ;
			removeMouseListener(this) ;
			removeMouseMotionListener(this) ;
		}
		/**
		 * スレッド開始時の処理
		 * (start処理と同時)
		 * 画像の読み込み及びカード処理
		 */
		public void run()
		{
			int i ;
			if(mtnum < 2){
				// 初期処理中
				dspfl = true ;
				// 読込完了まで仮表示
				while(!mt.checkID(0, true)){
					openwait(gbf) ;
					try { Thread.sleep(500) ; }
					catch(InterruptedException e){}
				}
				// 読み込み完了、表示準備
				cdw = (cdimg.getWidth(this) + 1) / 13 ; 
				cdh = (cdimg.getHeight(this) + 1) / 4 ;
				// カード裏面の繰り返し
				backmax = (bkimg.getWidth(this) + 1) / cdw ;
				if(backmax > 13) backmax = 13 ;
				// ＣＵＩ準備
				openwait(gbf) ;
				// カード初期設定
				cardini() ;
				// ＣＵＩ設定へ変更
				mtnum = 1 ;
				// 分割画像の読込完了を待つ
				while(!mt.checkID(1, true)){
					openwait(gbf) ;
					try {
						Thread.sleep(500) ;
					} catch(InterruptedException e) {}
				}
				// 初期処理完了
				mtnum = 2 ;
				// Clears th before the first deal is drawn.
				stop() ;
				playgame(gbf) ;
			}else if (mtnum == 2){
				// 終了処理
				for(i=0  ; i<15  ;i++){
					// Each step reveals one more letter: mtnum 3 shows "C", and mtnum 17 shows all
					// 15 letters.
					mtnum++ ;
					// 終了文字表示
					kansei(gbf) ;
					// ０．１５秒だけ待機
					try { Thread.sleep(150) ; }
					catch(InterruptedException e) {}
				}
				stop() ;				
			}
		}
		/**
		 * 読み込み処理中のＣＵＩ
		 */
		public void openwait(Graphics g)
		{
			// dspfl flips on every call, so the text is drawn only on every second call.
			g.setColor(getBackground()) ;
			g.fillRect(0, 0, allx, ally) ;
			g.setFont(new Font("TimesRoman", Font.BOLD, 26)) ;
			g.setColor(new Color(255, 255, 0)) ;
			if(!dspfl){
				dspfl = true ;
			} else {
				dspfl = false ;
				if(mtnum == 0){
					g.drawString(
							"Loading .....", 
							(allx - 130) / 2, (ally - 120) / 2) ; 
				} else {
					g.drawString(
							"Setting .....", 
							(allx - 130) / 2, (ally - 120) / 2) ;
				}
			}
			repaint() ;
		}
		/**
		 * 終了文字
		 */
		public void kansei(Graphics g)
		{
			// mtnum - 2 runs from 1 to 15 during the animation, the length of kans.
			g.drawString(kans.substring(0, mtnum - 2), 
					(allx - kanlen) / 2, ally / 2) ;
			repaint() ;
		}
		/**
		 * ＣＵＩの設定
		 */
		public void dspset(Graphics g)
		{			
			// Paints the gold border, the title and footer text, and darker and lighter green
			// lines that give the play area an inset edge.
			g.setColor(new Color(208, 158, 0)) ;
			g.fillRect(0, 0, getSize().width, getSize().height) ;
			g.setColor(Color.black) ;
			g.drawRect(5, 5, getSize().width - 11, getSize().height - 26) ;
			g.drawLine(5, 35, allx + 10, 35) ;
			g.setFont(new Font("TimesRoman", Font.BOLD, 24)) ;
			g.drawString("1     2     3     4", allx - 485, 30) ;
			g.setFont(new Font("TimesRoman", Font.PLAIN, 12)) ;
			g.drawString("1 2 3 4  Ver.1.7" , 15, ally + 54) ;
			g.drawString("Copyright (c) 2001- Kaito  All rights reserved", 
					allx - 235, ally + 54) ;
			g.setColor(new Color(0, 96, 0)) ;
			g.drawLine(6, 36, allx + 9, 36) ;
			g.drawLine(6, 37, allx + 8, 37) ;
			g.drawLine(6, 38, 6, ally + 39) ;
			g.drawLine(7, 38, 7, ally + 38) ;
			g.setColor(new Color(0, 158, 0)) ;
			g.drawLine(allx + 9, 37, allx + 9, ally + 39) ;
			g.drawLine(allx + 8, 38, allx + 8, ally + 39) ;
			g.drawLine(8, ally + 38, allx + 7, ally + 38) ;
			g.drawLine(7, ally + 39, allx + 7, ally + 39) ;
		}
		/**
		 * ＣＵＩの描画
		 * banum     >>>表示枚数
		 * ba[][]    >>> カード配置
		 * cdw*cdh   >>> カードサイズ
		 * di[]      >>> 基準配列
		 */
		public void playgame(Graphics g)
		{
			int prx,pry ;
			// ＣＵＩ初期化
			g.setColor(getBackground()) ;
			g.fillRect(0, 0, allx, ally) ;			
			g.setColor(Color.black) ;
			g.setFont(new Font("TimesRoman", Font.BOLD, 14)) ;
			g.drawString("残り枚数　：　" + banum, bax, diy + 20) ;
			// 基準カードの表示
			for(int i = 0 ; i < 4 ; i++){
				prx = dix + i * (cdw + w) ;
				g.drawImage(cardimg[di[i]], prx, diy, this) ;
			}
			for(int i = 0 ; i < 8 ; i++){     // カラムの繰り返し
				// Column i holds cards in rows 1 to mai; an empty column draws nothing.
				int mai = ba[0][i] ;           // 残り枚数用変数
				if(mai > 0){
					prx = bax + i * (cdw + w) ;      // カード位置
					for(int j = 1 ; j <= mai ; j++)  // カード枚数
					{
						int num = ba[j][i] ;
						// Row j is drawn at bay + (j-1)*h, so each card overlaps the one above it.
						pry = bay + j * h - h ;
						if((bfpl == 1) && (bfx == i) && (bfy == j) && chofl == true){
							// 暗転処理
							g.drawImage(darkimg[num], prx, pry, this);
						} else if(bafl == true){    //  表示
							g.drawImage(cardimg[num], prx, pry, this);
						} else {                  //  非表示
							if(j == mai){          //  最上段
								g.drawImage(cardimg[num], prx, pry, this);
							} else {
								g.drawImage(backimg[backnum], prx, pry, this) ;
							}
						}
					}
				} 
			}
			// エラーメッセージの表示
			if(finishfl == false){
				// finishfl is false when cardcheck found no playable top card.
				g.setColor(Color.red) ;
				g.setFont(new Font("TimesRoman", Font.BOLD, 14)) ;
				g.drawString("これ以上、", bax, diy + 50) ;
				g.drawString("置けません。", bax, diy + 70) ;
			}
			// 終了チェック
			if(banum == 0){
				// A win while mtnum is 2 starts the thread, which runs the animation branch of
				// run; later calls see mtnum above 2 and draw the whole text at once.
				g.setColor(Color.black) ;
				g.setFont(f1) ;
				if(mtnum == 2){
					th = new Thread(this) ;
					th.start() ;
				} else {
					g.drawString(kans, (allx - kanlen) / 2, ally / 2) ;
				}
				finishfl = true ;
			}
			repaint() ;
		}
		/**
		 * ドラッグ後カード以外の処理
		 */
		public void dragimg(Graphics g)
		{
			int prx, pry ;
			g.setColor(getBackground()) ;
			g.fillRect(0, 0, allx, ally) ;
			g.setColor(Color.black) ;
			g.setFont(new Font("TimesRoman", Font.BOLD, 14)) ;
			g.drawString("残り枚数　：　" + banum, bax, diy + 20) ;
			for(int i = 0 ; i < 4 ; i++){
				prx = dix + i * (cdw + w) ;    
				g.drawImage(cardimg[di[i]], prx, diy, this) ;
			}
			for(int i = 0 ; i < 8 ; i++){    
				int mai = ba[0][i] ;
				if(mai > 0){
					prx = bax + i * (cdw + w) ;
					for(int j = 1 ; j <= mai ; j++){ 
						int num = ba[j][i] ;
						pry = bay + j * h - h ;
						// Other columns draw as usual. In the dragged column, the dragged row is
						// skipped and the cards below it are face down unless bafl is set, since
						// none of them is the top card yet.
						if(chox != i){
							if(bafl == true){      
								g.drawImage(cardimg[num], prx, pry, this) ;
							} else { 
								if(j == mai){        
									g.drawImage(cardimg[num], prx, pry, this) ;
								} else {
									g.drawImage(backimg[backnum], prx, pry, this);
								}
							}
						}else{
							if(choy != j){
								if(bafl == true){
									g.drawImage(cardimg[num], prx, pry, this);
								} else {
									g.drawImage(backimg[backnum], prx, pry, this);
								}
							}
						}
					}
				}
			}
			if(finishfl == false){
				g.setColor(Color.red) ;
				g.setFont(new Font("TimesRoman", Font.BOLD, 14)) ;
				g.drawString("これ以上、", bax, diy + 50) ;
				g.drawString("置けません。", bax, diy + 70) ;
			}
		}
		/**
		 * ドラッグ処理
		 */
		public void dragame(Graphics g)
		{
			// Composites the saved background and the card at the pointer on each drag event.
			g.drawImage(imgdr, 0, 0, this);
			g.drawImage(cardimg[ba[choy][chox]], drx, dry, this);
		}
		/*----- オーバーライド処理 -----*/
		/**
		 * イベント処理
		 */
		public void actionPerformed(ActionEvent e)
		{
			if(e.getSource() == trybt){                   // 開始
				restart() ;
				playgame(gbf) ;
			} else if(e.getSource() == setbt){            // 設定
				// chngfl is read only after setVisible returns.
				OttfSet setei = new OttfSet(getFrame(), 
						"設　　定　　変　　更", true) ;
				setei.setVisible(true) ;
				if(chngfl){
					chngfl = false ;
					restart() ;
					playgame(gbf) ;
				}
			}
		}
		/**
		 * マウス処理ドラッグ時
		 */
		public void mousePressed(MouseEvent e)
		{
			// Converts to play area coordinates and resets the press state; prspl stays 0 if the
			// press hits neither a base nor a top card.
			int  x = e.getX() - zx ;
			int  y = e.getY() - zy ;
			drgst = true ;
			int sitenx = 0, siteny = 0 ;
			chox = 0 ; choy = 0 ;
			dr1stx = x ; dr1sty = y ;
			prspl = 0 ;
			x1st = x ;
			y1st = y ;
			//  基準クリックチェック
			if(x >= dix && x < dix + 4 * cdw + 7 * w && 
					y >= diy && y < diy + cdh){
				for(int i = 0 ; i < 4 ; i++){
					sitenx=dix + i * (cdw + w);
					if(x >= sitenx && x < sitenx + cdw ){
						chox = i ;
						prspl = 2 ;
					}
				}
			// カードクリックチェック
			}else if(x >= bax && x < bax + 8 * cdw + 7 * w && 
					y >= bay && y < bay + 5 * h + cdh){
				// Only each column's top card can be hit, because siteny uses the count mai.
				for(int i = 0 ; i < 8 ; i++){
					int mai = ba[0][i] ;
					sitenx = bax + i * (cdw + w) ;
					siteny = bay + mai * h - h ;
					if(x >= sitenx && x < sitenx + cdw && 
							y >= siteny && y < siteny + cdh && mai > 0){
						chox = i ; choy = mai ;
						prspl = 1 ;
						// Keeps the grab point under the pointer while dragging.
						distx = x - sitenx ;
						disty = y - siteny ;
						break ;
					}
				}
			}
		}
		/**
		 * マウス処理の解除時
		 */
		public void mouseReleased(MouseEvent e)
		{
			int x = e.getX() - zx ;
			int y = e.getY() - zy ;
			int rlspl = 0 ;
			int canx = 0, cany = 0 ;
			int sitenx = 0, siteny = 0 ;
			if(x >= dix && x < dix + 4 * cdw + 7 * w && 
					y >= diy && y < diy + cdh){
				for(int i = 0 ; i < 4 ; i++){
					sitenx=dix + i * (cdw + w) ;
					if(x >= sitenx && x < sitenx + cdw ){
						canx = i ;
						rlspl = 2 ;
					}
				}
			}else if(x >= bax && x < bax + 8 * cdw + 7 * w && 
					y >= bay && y < bay + 5 * h + cdh){
				for(int i = 0 ; i < 8 ; i++){
					int mai = ba[0][i] ;
					sitenx = bax + i * (cdw + w) ;
					siteny = bay + mai * h - h ;
					if(x >= sitenx && x < sitenx + cdw && 
							y >= siteny && y < siteny + cdh && mai > 0){
						canx = i ; cany = mai ;
						rlspl = 1 ;
						break ;
					}
				}
			}
			// Counts as a click if the pointer moved less than 7 pixels on each axis, and press
			// and release hit the same kind of target with the same index.
			sitenx = Math.abs(x - dr1stx) ;
			siteny = Math.abs(y - dr1sty) ;
			// ドラッグチェック
			if(sitenx < 7 && siteny < 7 && prspl > 0 && 
					chox == canx && prspl == rlspl){
				switch(rlspl){
					case 1 :
						if(chofl == false){
							// Rank is 1 to 13: card 27 gives (26 % 13) + 1 = 1. Bases are tried in
							// order 0 to 3, and the card goes to the first that accepts it;
							// otherwise it becomes selected.
							int cd = ((ba[cany][canx] - 1) % 13 + 1) ;
							boolean fl = false ;
							for(int i = 0 ; i < 4 ; i++){
								int dcd = ((di[i] - 1) % 13 + 1) ;
								int ucd = dcd + 1 + i ;
								// Base i accepts ranks i+1 above or below its own, wrapping once;
								// for example, base 2 on rank 12 gives ucd 15 → 2 and lcd 9.
								int lcd = dcd - 1 - i ;
								if(ucd > 13){
									ucd = ucd - 13 ;
								} else if(ucd < 1){
									ucd = ucd + 13 ;
								}
								if(lcd > 13){
									lcd = lcd - 13 ;
								} else if(lcd < 1){
									lcd = lcd + 13 ;
								}
								if(cd == ucd || cd == lcd){
									di[i] = ba[cany][canx] ;
									ba[0][canx]-- ;
									banum-- ;
									ba[cany][canx] = 0 ;
									fl = true ;
									break ;
								}
							}
							if(!fl){
								chofl = true ;
								bfpl = 1 ;
								bfx = chox ;
								bfy = choy ;
							}
						}else{
							// Clicking a column while a card is selected only clears the
							// selection.
							chofl = false ;
						}
						break ;
					case 2 :
						// Clicking a base places the selected card if its rank fits; otherwise the
						// selection stays.
						if(chofl == true && bfpl == 1){
							int cd = ((ba[bfy][bfx] - 1) % 13 + 1) ;
							int dcd = ((di[canx] - 1) % 13 + 1) ;
							int ucd = dcd + 1 + canx ;
							int lcd = dcd - 1 - canx ;
							if(ucd > 13){
								ucd = ucd - 13 ;
							} else if(ucd < 1){
								ucd = ucd + 13 ;
							}
							if(lcd > 13){
								lcd = lcd - 13 ;
							} else if(lcd < 1){
								lcd = lcd + 13 ;
							}
							if(cd == ucd || cd == lcd){
								di[canx] = ba[bfy][bfx] ;
								ba[0][bfx]-- ;
								banum-- ;
								ba[bfy][bfx] = 0 ;
								chofl = false ;
							}
						}
						break ;
				}
			} else {
				// A drag counts only when it is pressed on a column top card and released on a
				// base; any other drag changes nothing, and playgame redraws the card in place.
				switch(rlspl){
				case 2 :
					if(prspl == 1){
						int cd = ((ba[choy][chox] - 1) % 13 + 1) ;
						int dcd = ((di[canx] - 1) % 13 + 1) ;
						int ucd = dcd+1+canx ;
						int lcd = dcd-1-canx ;
						if(ucd > 13){
							ucd = ucd - 13 ;
						} else if(ucd < 1){
							ucd = ucd + 13 ;
						}
						if(lcd > 13){
							lcd = lcd - 13 ;
						} else if(lcd < 1){
							lcd=lcd+13 ;
						}
						if(cd == ucd || cd == lcd){
							di[canx] = ba[choy][chox] ;
							ba[0][chox]-- ;
							banum-- ;
							ba[choy][chox] = 0 ;
						}
					}
					break ;
				}
			}
			// Recomputed after every release so the warning matches the new layout.
			finishfl = cardcheck() ;     // カードのミスチェック
			playgame(gbf) ;
		}
		/**
		 * マウスクリック処理
		 */
		public void mouseClicked(MouseEvent e)
		{
			int x = e.getX() ;
			int y = e.getY() ;
			int p = e.getButton() ;
			// Uses raw applet coordinates: a right-button click (button 3) right of the play area
			// within the top 10 pixels.
			if(x > allx+10 && y < 10 && p == 3){
				hntcnt++ ;
				// The hint fires on every second right-click in the top-right
				// corner. Any mouse move resets the count.
				if(hntcnt == 2){
					hntcnt = 0 ;
					hntfl = true ;
					cardcheck() ;
					playgame(gbf) ;
				}
			}
		}
		public void mouseMoved(MouseEvent e)
		{
			hntcnt = 0 ;
			hntfl = false ;
		}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mouseDragged(MouseEvent e)
		{
			int x = e.getX() - zx ;
			int y = e.getY() - zy ;
			// Dragging is drawn only while the pressed card is still the top of its column.
			if(prspl == 1 && ba[0][chox] > 0 && ba[0][chox] == choy){
				drx = x - distx ;
				dry = y - disty ;
				// The background without the dragged card is rendered once, on the first drag
				// event after a press.
				if(drgst == true){
					drgst = false ;
					dragimg(gdr) ;
				}
				dragame(gbf) ;
				repaint() ;
			}
		}
		/**
		 * カードのミスチェック
		 * @return 該当の場合true
		 */
		public boolean cardcheck()
		{
			boolean chkfl = false ; 
			// 置けるカードが見つかった時点で探索終了
			search:
			for(int i = 0 ; i < 4 ; i++){
				// Scans bases 0 to 3 and then columns 0 to 7, stopping at the first top card whose
				// rank fits.
				int dcd = ((di[i] - 1) % 13 + 1) ;
				int ucd = dcd + 1 + i ;
				int lcd = dcd - 1 - i ;
				if(ucd > 13){
					ucd = ucd - 13 ;
				} else if(ucd < 1){
					ucd = ucd + 13 ;
				}
				if(lcd > 13){
					lcd = lcd - 13 ;
				} else if(lcd < 1){
					lcd = lcd + 13 ;
				}
				for(int j = 0 ; j < 8 ; j++){
					int mai = ba[0][j] ;
					if(mai > 0){
						int cd = ((ba[mai][j] - 1) % 13 + 1) ;
						if(cd == ucd || cd == lcd){
							if(hntfl == true){
								chofl = true ;
								bfpl = 1 ;
								bfx = j ;
								bfy = mai ;
							}
							chkfl = true ;
							break search ;
						}
					} 
				}
			}
			// No warning is shown when msgfl is off or no cards remain.
			if(msgfl == false || banum == 0){
				chkfl = true ;
			}
			return(chkfl) ;
		}
		public Frame getFrame()
		{
		    Container parent = getParent() ;
		    // Walks up the container chain to the nearest Frame, returning null if there is none;
		    // the result is the settings dialog's owner.
		    while((!(parent instanceof Frame)) && (parent != null)){
		    	parent = parent.getParent() ;
		    }
		    return((Frame)parent) ;
		}
}
