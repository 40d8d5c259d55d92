/*
 * Runs a patience card game inside an applet: init and run load a card sheet of 13 ranks by 4
 * suits and a sheet of card backs, cut them into single card images, then deal 48 cards into six
 * battle-area columns and a table pile while the four aces start the foundations. Cards are
 * numbered suit*13+rank from 1 to 52, with 0 meaning no card, and the game state lives in the
 * arrays ba, te, st, di and sq that every method shares. Mouse handlers turn clicks and drags into
 * moves, which checkset checks for columns and daiken for foundations. After a release, cardcheck
 * decides whether any move is left and playgame redraws the off-screen image imgbf. paint copies
 * imgbf into the framed image imgfix and puts that on screen.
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

// メインクラス
public class bndaleys extends Applet
                  implements ActionListener,MouseListener
                            ,MouseMotionListener,Runnable{

   private static final long serialVersionUID = 1L;

   /**
    * Filled by cardini for indices 1 to 52 only, so a card number indexes it directly.
    */
   Image[] cardimg = new Image[54] ;   // もとのカードイメージ
   /**
    * Same indexing as cardimg, cut from the sheet passed through DarkFilter; drawn in place of the
    * normal face to mark a selected or hinted card.
    */
   Image[] darkimg = new Image[54] ;   // ダークのカードイメージ
   /**
    * Back designs cut side by side from back.gif; cardini fills backmax of them (at most 13) and
    * backnum picks the one drawn.
    */
   static Image[] backimg   = new Image[13] ;   // バック
   Image cdimg,bkimg,dkimg ;            // 各イメージ
   Graphics gfix,gbf,gdr ;
   /**
    * imgfix holds the whole applet surface including the frame, imgbf the play area that every
    * draw method targets, and imgdr a copy of the play area without the dragged cards, rebuilt at
    * the start of each drag.
    */
   Image imgfix,imgbf,imgdr ;
   MediaTracker mt ;                    // トラッカー
   Thread th = null ;

   /**
    * Load phase: 0 while the image files load, 1 while cards are cut, 2 once play can start, then
    * 3 to 17 while run types out the congratulation text.
    */
   int mtnum ;

   /**
    * ba[0][c] is the card count of column c and ba[1..count][c] its cards from the top of the
    * screen down; moves keep a column at 15 cards or fewer.
    */
   int ba[][] = new int [16][6] ;       // バトルエリア、「０」は枚数
   /**
    * Undealt cards; te[tenum-1] is the next one drawn.
    */
   int te[]   = new int [30] ;          // テーブル
   /**
    * Drawn cards; st[stnum-1] is the face-up top that can be played.
    */
   int st[]   = new int [30] ;          // スタック
   /**
    * For foundation i, di[0][i] is its suit, di[1][i] the rank on top and di[2][i] the card number
    * drawn.
    */
   int di[][] = new int [3][4] ;        // ダイヤモンド、０スート１数字２重複回避用
   /**
    * sq[c] is the first face-up row of column c; rows above it on screen are drawn as backs, and
    * it drops by one when the card in that row leaves.
    */
   int sq[]   = new int [6] ;           // 次の順番

   /**
    * Card size measured from the sheet in run, the number of back designs found and the one in
    * use.
    */
   static int cdw,cdh,backmax,backnum ;
   /**
    * chngfl is the flag read in actionPerformed after the settings window closes.
    */
   static boolean chngfl,tefl ;          
   /**
    * Rule switches read by checkset, daiken and cardcheck: bafl says what may fill an empty
    * column, stfl the suit rule for building, sqfl which rows may start a moving run, tefl whether
    * the table may be turned back more than once.
    */
   static int stfl,bafl,sqfl ;
   /**
    * While true, cardcheck reports no move only once the table pile is empty, so the red message
    * waits until then.
    */
   static boolean msgfl ;

   /**
    * w is the gap between card slots and h the vertical step between overlapping cards; dinum
    * counts foundation cards, tenum and stnum the table and stack sizes, teset the redeals used,
    * difst the rank an empty foundation accepts.
    */
   int w,h,dinum,tenum,stnum,teset,difst ;

   Button trybt,setbt ;
   /**
    * The x/y pairs are top-left corners in play-area coordinates; chox and choy hold the column
    * (or foundation) and row under the press and are compared with the release spot to tell a
    * click from a drag.
    */
   int bax,bay,tex,tey,dix,diy,stx,sty,chox,choy ; // イメージX座標Y座標
   boolean chofl ;                     // 選択状態
   /**
    * Area under the press: 0 none, 1 table, 2 stack, 3 battle area, 4 foundations; mouseReleased
    * uses the same codes for the release area.
    */
   int prspl ;                         // 押す座標ポインタ
   int dr1stx,dr1sty ;                 // ドラック最初の座標
   /**
    * dspfl flips on each openwait call so the loading text blinks; finishfl false shows the
    * no-move message; drgst marks that the first drag event has not yet built imgdr.
    */
   boolean dspfl,finishfl,drgst ;      // 説明分表示フラグ、終わったフラグ、ドラックフラグ
   /**
    * drx,dry is where the dragged card's top-left corner goes: the pointer minus the grab offset
    * distx,disty taken at the press.
    */
   int drx,dry,distx,disty ;           // ドラックポインタ
   /**
    * The selected source while chofl is true: bfpl 2 for the stack or 3 for a column, bfx the
    * column and bfy the first selected row.
    */
   int bfx,bfy,bfpl ;                  // ドラックポインタ
   boolean hntfl ;                     // ヒントフラグ
   int hntcnt  ;                       // ヒント2回連続

   /**
    * Offset of the play area inside the applet; mouse positions subtract it so they match imgbf.
    */
   final int zx = 8 ; // 表示等位置
   final int zy = 38 ;
   int allx,ally ;
   Font f1 = new Font("TimesRoman",Font.BOLD,30) ; // Font
   String kans = "CONGRATULATION!" ;
   /**
    * Pixel width of the finished message, used to centre it.
    */
   int kanlen = getFontMetrics(f1).stringWidth(kans) ;

   // 初期化
   public void init(){
      setLayout(null) ;                 // レーアウト初期化
      // allx and ally size the green play area, leaving room for the title bar above and the
      // credit line below.
      allx = getSize().width-16 ;       // 座標大きさ設定
      ally = getSize().height-61 ;
      setBackground(new Color(208,158,0));// 朽ち葉ー茶色
      setForeground(Color.black) ;
      imgfix = createImage(getSize().width,getSize().height) ;// フォーマット領域
      gfix = imgfix.getGraphics() ;     // 領域初期化
      // getBackground returns this later green when openwait, playgame and dragimgfx clear the
      // play area.
      setBackground(new Color(0,128,0));// 緑
      setForeground(Color.black) ;
      imgbf = createImage(allx,ally) ;  // バッファー領域
      gbf = imgbf.getGraphics() ;       // バッファー取得
      imgdr = createImage(allx,ally) ;  // ドラック用領域
      gdr = imgdr.getGraphics() ;       // ドラック用取得
      dspfl = true ;                    // 表示
      mtnum = 0 ;
      add(trybt = new Button("開　始")) ;   // 開始
      trybt.setBounds(50,10,60,20) ;
      add(setbt = new Button("設　定")) ;   // 設定
      setbt.setBounds(130,10,60,20) ;
      trybt.addActionListener(this) ;   // Addリスナー
      setbt.addActionListener(this) ;
      addMouseListener(this) ;
      addMouseMotionListener(this) ;
      mt = new MediaTracker(this) ;     // トラッカ生成
      // Both sheets go in tracker group 0, which run waits on before it measures the card size
      // from the sheet.
      cdimg = getImage(getCodeBase(),"trump.gif"); // イメージ読み込み
      mt.addImage(cdimg,0) ;            // イメージトラッカ
      bkimg = getImage(getCodeBase(),"back.gif");  // イメージ読み込み
      mt.addImage(bkimg,0) ;            // イメージトラッカ
      backnum = 1 ;                     // バックカラー
      // Draws the frame, title and bevel into imgfix once; later redraws replace only the play
      // area inside it.
      dspset(gfix) ;                    // 表示
   }

   // カード切ります
   public void cardini(){
      // A new tracker, so group 1 holds only the images built here, which run waits for next.
      mt = new MediaTracker(this) ;            // トラッカ生成
      ImageFilter filter = new DarkFilter() ;  // フィルターの作成
      // ダークフィルター作成
      ImageProducer producer = new FilteredImageSource(cdimg.getSource(),filter) ;
      // dkimg is the whole sheet darkened; the dark faces are cut from it with the same rectangles
      // as the normal ones.
      dkimg = createImage(producer) ;          // イメージ切って作る
      mt.addImage(dkimg,1) ;                   // イメージトラッカ

      int num ;
      for(int i=0; i<4 ; i++){
         for(int j=0; j<13 ; j++){
            // Card number for suit row i and rank j+1; e.g. i=2, j=4 gives 31, cut at x=4*cdw,
            // y=2*cdh.
            num = i * 13 + j + 1 ;
            // ノーマルイメージはカード切ります
            cardimg[num] = createImage(new FilteredImageSource(cdimg.getSource()
                          ,new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
            // ダークイメージはカード切ります
            darkimg[num] = createImage(new FilteredImageSource(dkimg.getSource()
                           ,new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
            mt.addImage(cardimg[num],1) ; // イメージトラッカ
            mt.addImage(darkimg[num],1) ; // イメージトラッカ
         }
      }
      // Back designs lie in one row, one card width apart.
      for(int i=0; i<backmax ; i++){
         // イメージはバックカードを切ります
         backimg[i] = createImage(new FilteredImageSource(bkimg.getSource()
                      ,new CropImageFilter(i*cdw,0,cdw,cdh))) ;
         mt.addImage(backimg[i],1) ;       // イメージトラッカ
      }

      // Default rule values, set once the images are ready and before the first deal.
      bafl = 2 ;             // 最初ルール通り
      tefl = false ;         // モダンルール
      stfl = 1 ;             // 続くルール違うマーク、0同じマーク 、2同じ色、3無視
      sqfl = 1 ;             // 順番ルールはクリアして、番号はスペース許す
      difst = 1 ;            // ダイヤモンド最初数字

      // Width budget: seven card widths (table plus six columns), 100 pixels of margin and five
      // gaps; e.g. allx=784, cdw=72 gives w=(784-504-100)/5=36.
      w = (allx-cdw*7-100) / 5 ;    // イメージ横軸サイズ計算
      // Height budget: two card heights (foundation row and the last card of a full column) plus
      // 14 steps, so a 15-card column fits; e.g. ally=539, cdh=97 gives h=(539-194-20)/14=23.
      h = (ally-cdh*2-20) / 14 ;    // イメージ縦軸サイズ計算

      // Splits the width left over after cards, gaps and the 30-pixel table spacing evenly on both
      // sides; with the numbers above tex=(784-504-180-30)/2=35.
      tex = (allx-cdw*7-w*5-30) / 2 ;  // イメージ座標計算

      // Centres vertically the same way; columns and table start one card height plus 10 below the
      // foundations, and the stack sits 20 pixels under the table.
      diy = (ally-cdh*2-h*14-10) / 2 ;
      tey = diy + cdh + 10 ;
      // dix equals bax+w, so the foundation row starts one gap to the right of the first column.
      dix = tex + 30 + cdw + w ;
      bax = tex + cdw + 30 ;
      bay = tey ;
      stx = tex ;
      sty = tey + cdh + 20 ;

      msgfl = true ;         //　最後に「置けません。」

      restart() ;            //　ゲームリスタート
   }

   // <MEMO> ゲームリスタート
   public void restart(){
      // 変数結果を初期化します
      for(int i=0; i<6; i++){
         for(int j=0; j<16; j++){
            ba[j][i] = 0 ;
         }
      }
      for(int i=0; i<4; i++){
         for(int j=0; j<3; j++){
            di[j][i] = 0 ;
         }
      }
      for(int i=0; i<30; i++){
         te[i] = 0 ;
         st[i] = 0 ;
      }
      // The table gets the 30 cards left after 18 go to the columns, and the four aces already on
      // the foundations give dinum 4.
      tenum = 30 ;
      stnum = 0 ;
      dinum = 4 ;
      chofl = false ;
      finishfl = true ;
      teset = 0 ;
      hntfl = false ;
      hntcnt = 0 ;

      // ゲーム始まるイメージ
      mtnum = 2 ;

      // データとイメージ作ります
      do{
         // Deals again until cardcheck finds a move; while msgfl is true and the table holds
         // cards, cardcheck's last step returns true, so the first deal stands. Setting mtnum to 2
         // above lets a later win start the congratulation thread again.
         cardset() ;         // データ切ります
      }while(!cardcheck()) ; // 動かせる手があるまで配り直す
   }

   // <MEMO> カードをきります
   public void cardset(){
      // rd collects the 48 non-ace cards, because the aces go straight to the foundations.
      int rd[] = new int[52] ;
      int num=0 ;
      int es=0 ;
      int diart = 0 ;
      for(int i=0; i<52;i++){
         // i%13==0 picks rank 1 of each suit, so foundation diart starts with the ace of suit
         // diart.
         if(i%13 == 0){
            di[2][diart] = i + 1 ;     // 重複回避用
            di[1][diart] = i % 13 + 1 ;// ダイヤモンド、０スート１数字　Aはダイヤモンド設計できます
            di[0][diart] = i/13 ;       // スート
            diart++ ;
         }else{
            rd[num] = i + 1 ;
            num++ ;
         }
      }
      // Shuffles the 48 cards in place: step i swaps position i with a random position from i to
      // 47, as num ranges over 0 to 47-i; rd[48..51] stay unused.
      for(int i=0 ; i<47 ; i++){
         num = (int)(Math.random()*(48-i)) ;// カードを混ぜ
         es = rd[num+i] ;
         rd[num+i] = rd[i] ;
         rd[i] = es ;
      }
      // バトルエリアと押さえエリア
      num = 0 ;
      // Fills rows 1 to 3 of every column row by row from rd[0..17].
      for(int i=0; i<3; i++){
         for(int j=0; j<6; j++){
            ba[i+1][j] = rd[num] ;
            num++ ;
         }
      }
      // Each column holds three cards with only row 3 face up.
      for(int i=0; i<6; i++){
         ba[0][i] = 3 ;
         sq[i] = 3 ;
      }
      // 残りのカードをテーブルに
      for(int i=18; i<48; i++){
         // rd[18..47] become te[0..29]; te[29] is drawn first.
         te[i-18] = rd[i] ;
      }
   }

   /**
    * Copies the play buffer into the framed image at the play offset, then shows the framed image
    * in one call, so a half-drawn buffer does not reach the screen.
    */
   public void paint(Graphics g){
      // バッファーイメージをコピー
      gfix.drawImage(imgbf,0+zx,0+zy,this) ;
      // オフスクリーンのイメージを画面に一気に表示
      g.drawImage(imgfix,0,0,this);
   }

   /**
    * Skips the default clear in update; paint covers the whole area anyway, so clearing would only
    * flicker.
    */
   public void update(Graphics g) {
      paint(g);
   }

   // ランナブルインターフェース
   public void start(){
      // Guards against a second loader: once mtnum reaches 2, a call to start only repaints.
      if (th == null && mtnum < 2){
         th = new Thread(this);
         th.start();
      }
      repaint() ;
   }

   public void stop() {
      if (th != null && mtnum >= 2) {
         th = null;
      }
   }

   /**
    * Pairs with init: disposes the contexts taken from the three off-screen images and detaches
    * the mouse listeners added there.
    */
   public void destroy(){// グラフィックオブジェクトは必ず解放する
      gfix.dispose();
      gbf.dispose();
      gdr.dispose();
      removeMouseListener(this);
      removeMouseMotionListener(this);
   }

   public void run(){
      // Load path: waits on each tracker group while redrawing a blinking status message every
      // half second, then hands over to playgame.
      if(mtnum < 2){
         dspfl = true ;
         // With load true, checkID starts loading if needed and turns true once group 0 has
         // finished.
         while(!mt.checkID(0, true)){ // ロード
            openwait(gbf) ;           // オープンウエイト
            try{Thread.sleep(500);} catch (InterruptedException e){}
         }
         // The sheet has 13 ranks across and 4 suits down; the +1 lets a sheet one pixel short
         // still yield full cards, e.g. width 935 gives 936/13=72.
         cdw = (cdimg.getWidth(this) + 1) / 13 ;
         cdh = (cdimg.getHeight(this) + 1) / 4 ;
         // Number of back designs that fit across back.gif, capped at the size of backimg.
         backmax = (bkimg.getWidth(this)+1) / cdw ; // バックカード数
         if(backmax > 13)
            backmax = 13 ;
         mtnum = 1 ;
         openwait(gbf) ;           // オープンウエイト
         cardini() ;               // イメージ処理
         while(!mt.checkID(1, true)){
            openwait(gbf) ;        // オープンウエイト
            try{Thread.sleep(500);} catch (InterruptedException e){}
         }
         mtnum = 2 ;
         // stop() only clears th. The thread ends when run() returns; after that only the win
         // in playgame creates a new one.
         stop() ;
         playgame(gbf) ;
         return ;
      }else if(mtnum == 2){
         for(int i=0; i<15; i++){
            mtnum++ ;
            kansei(gbf) ;
            try{Thread.sleep(150);} catch (InterruptedException e){}
         }
         stop() ;
         return ;
      }
   }

   // ロードまで表示
   public void openwait(Graphics g){
      // Clears the play area; text is drawn only when dspfl was false on entry, so with 500 ms
      // polling it shows for one call and is gone the next.
      g.setColor(getBackground()) ;
      g.fillRect(0, 0, allx, ally) ;
      g.setFont(new Font("TimesRoman",Font.BOLD,26)) ;
      g.setColor(new Color(255, 255, 0));
      if(!dspfl)
         dspfl = true ;
      else{
         dspfl = false ;
         // mtnum 0 means the files are still loading; any other value means cards are being cut.
         if(mtnum == 0)
            g.drawString("Loading .....", (allx-130)/2, (ally-120)/2) ;
         else
            g.drawString("Setting .....", (allx-130)/2, (ally-120)/2) ;
      }
      repaint() ;
   }

   // おめでとう
   public void kansei(Graphics g){
      // Draws the first mtnum-2 letters over the text already in the buffer, e.g. mtnum 5 shows
      // CON, so the message grows by one letter per call.
      g.drawString(kans.substring(0,mtnum-2), (allx-kanlen)/2, ally/2) ;
      repaint() ;
   }

   // 初期表示
   public void dspset(Graphics g){
      // Paints the applet-wide frame into imgfix: brown border, title, credit line and a two-pixel
      // bevel around the play area, dark on the top and left and light on the bottom and right.
      g.setColor(new Color(208,158,0)) ;
      g.fillRect(0,0,getSize().width,getSize().height) ;
      g.setColor(Color.black) ;
      g.drawRect(5,5,getSize().width-1-10,
                 getSize().height-1-25) ;
      // Separator under the title, just above the play area that starts at y=zy.
      g.drawLine(5,35,(allx+5+5),35) ;

      g.setFont(new Font("TimesRoman",Font.BOLD,26)) ;
      g.drawString("B L I N D  A L L E Y S",allx-485,30) ;

      g.setFont(new Font("TimesRoman",Font.PLAIN,12)) ;
      g.drawString("B l i n d A l l e y s  Ver1.0",15,ally+54) ;
      g.drawString("Copyright (c) 2006- Kenta"+"  All rights reserved"
                                              ,allx-235,ally+54) ;
      // 遊び画面
      g.setColor(new Color(0,96,0)) ;
      g.drawLine(6,36,allx+9,36) ;
      g.drawLine(6,37,allx+8,37) ;
      g.drawLine(6,38,6,ally+39) ;
      g.drawLine(7,38,7,ally+38) ;

      g.setColor(new Color(0,158,0)) ;
      g.drawLine(allx+9,37,allx+9,ally+39) ;
      g.drawLine(allx+8,38,allx+8,ally+39) ;
      g.drawLine(8,ally+38,allx+7,ally+38) ;
      g.drawLine(7,ally+39,allx+7,ally+39) ;
   }


   // 遊ぶとき
   public void playgame(Graphics g){
      // Rebuilds the whole play area from the game arrays and repaints; every state change ends
      // with this call.
      g.setColor(getBackground()) ;
      g.fillRect(0, 0,allx,ally) ;
      g.setColor(Color.black) ;
      g.setFont(new Font("TimesRoman",Font.BOLD,14)) ;
      // Shows how many cards are not yet on the foundations.
      g.drawString("残り枚数："+(52-dinum),tex+20,diy+20) ;
      // Table 裏切り札表示
      g.setColor(new Color(0,158,0)) ;
      // Table slot: a back card while cards remain, otherwise a mark saying whether a click turns
      // the stack back, a cross when it cannot and a ring when it can.
      if(tenum > 0)
         g.drawImage(backimg[backnum],tex,tey,this) ;
      else{
         if(dinum == 52)                                // 完成
            batu(g) ;
         else if(tenum == 0 && stnum == 0)              // 全開く
            batu(g) ;
         else if(tefl == false){                      // モダン
            // With tefl false one turn-back is allowed in all, counted in teset; with tefl true
            // the stack can be turned back whenever it holds cards.
            if(teset > 0)                               // もう一度できません
               batu(g) ;
            else
               maru(g) ;
         }else if(stnum > 0)                            // クラシックもう一度できます
            maru(g) ;
         else
            batu(g) ;
         // もう一回遊ぶとき
         g.setColor(new Color(0,158,0)) ;
         g.drawRect(tex,tey,cdw-1,cdh-1) ;            // 枠表示
      }
      // Stack 表示
      if(stnum == 0)
         g.drawRect(stx,sty,cdw-1,cdh-1) ;            // 枠表示
      else{
         // ヒントダーク
         if(chofl && bfpl == 2)
            g.drawImage(darkimg[st[stnum-1]],stx,sty,this) ;
         else
            g.drawImage(cardimg[st[stnum-1]],stx,sty,this) ;
      }
      // Diamond 表示
      int prx,pry ;
      // Each foundation shows its top card, di[2].
      for(int i=0; i<4; i++){
         prx = dix + i * (cdw + w) ;
         g.drawImage(cardimg[di[2][i]],prx,diy,this) ;
      }
      // ヒントダーク
      int mai ;
      // Columns are drawn from row 1 down, so each later card covers all but h pixels of the one
      // above.
      for(int i=0; i<6; i++){
         prx = bax + i * (cdw + w) ;
         mai = ba[0][i] ;
         if(mai > 0){                                  // 枚数　＝0
            // In the column that holds the selection or hint, every card from row bfy down is
            // drawn dark; other face-up rows use the normal face and rows above sq the back.
            if(chofl && bfpl == 3 && bfx == i){        // ヒントダーク
               for(int j=1; j<=mai; j++){
                  // Row j sits at bay+(j-1)*h; e.g. with h=23 row 3 starts 46 pixels below bay.
                  pry = bay + j * h - h ;
                  if(j >= bfy)
                     g.drawImage(darkimg[ba[j][i]],prx,pry,this) ;
                  else if(j >= sq[i])
                     g.drawImage(cardimg[ba[j][i]],prx,pry,this) ;
                  else
                     g.drawImage(backimg[backnum],prx,pry,this) ;
               }
            }else{
               for(int j=1; j<=mai; j++){
                  pry = bay + j * h - h ;
                  if(j >= sq[i])
                     g.drawImage(cardimg[ba[j][i]],prx,pry,this) ;
                  else
                     g.drawImage(backimg[backnum],prx,pry,this) ;
               }
            }
         }else{
            g.drawRect(prx,bay,cdw-1,cdh-1) ;            // 枠表示
         }
      }
      // finishfl comes from cardcheck after each release; false means no move was found.
      if(finishfl == false){
         g.setColor(Color.red) ;
         g.setFont(new Font("TimesRoman",Font.BOLD,14)) ;
         String emj = "これ以上、" ;
         g.drawString(emj,tex+20,diy+50) ;
         emj = "置けません。" ;
         g.drawString(emj,tex+20,diy+70) ;
      }

      // 完成終わり表示
      if(dinum == 52){
         g.setColor(Color.black) ;                    //表示色をセット
         g.setFont(f1) ;
         // mtnum 2 means the message has not been animated yet, so a thread runs the typing effect
         // through run; afterwards mtnum is above 2 and each redraw draws the full text.
         if(mtnum == 2){
            th = new Thread(this) ; // スレッドの実行
            th.start() ;
         }
         else
            g.drawString(kans,(allx-kanlen)/2,ally/2) ;
         // Keeps the no-move message off once the game is won.
         finishfl = true ;
      }
      repaint() ;
   }

   // バツ
   public void batu(Graphics g){
      // Draws a cross over the empty table slot as seven one-pixel lines side by side per
      // diagonal, placed on a square of about card width centred vertically.
      g.setColor(Color.red) ;
      int xx1 = tex +10 ;
      int yy1 = tey +10 + cdh/2 - cdw/2 ;
      int xx2 = tex + cdw - 16 ;
      int yy2 = tey + cdh/2 + cdw/2 - 10 ;
      g.drawLine(xx1,yy1,xx2,yy2) ;
      g.drawLine(xx1+1,yy1,xx2+1,yy2) ;
      g.drawLine(xx1+2,yy1,xx2+2,yy2) ;
      g.drawLine(xx1+3,yy1,xx2+3,yy2) ;
      g.drawLine(xx1+4,yy1,xx2+4,yy2) ;
      g.drawLine(xx1+5,yy1,xx2+5,yy2) ;
      g.drawLine(xx1+6,yy1,xx2+6,yy2) ;
      g.drawLine(xx1,yy2,xx2,yy1) ;
      g.drawLine(xx1+1,yy2,xx2+1,yy1) ;
      g.drawLine(xx1+2,yy2,xx2+2,yy1) ;
      g.drawLine(xx1+3,yy2,xx2+3,yy1) ;
      g.drawLine(xx1+4,yy2,xx2+4,yy1) ;
      g.drawLine(xx1+5,yy2,xx2+5,yy1) ;
      g.drawLine(xx1+6,yy2,xx2+6,yy1) ;
   }

   // 〇
   public void maru(Graphics g){
      // A light filled circle with a darker one inset by 5 pixels, leaving a ring.
      g.setColor(new Color(0,255,0));
      g.fillOval(tex+10,tey+10+cdh/2-cdw/2,cdw-20,cdw-20) ;
      g.setColor(new Color(0,128,0));
      g.fillOval(tex+15,tey+15+cdh/2-cdw/2,cdw-30,cdw-30) ;
   }

   // ドラック用
   public void dragimgfx(Graphics g){
      // First layer of the drag background: everything outside the stack and columns, drawn as
      // playgame draws it; dragimgst or dragimgba then adds those areas without the dragged cards.
      g.setColor(getBackground()) ;
      g.fillRect(0, 0,allx,ally) ;
      g.setColor(Color.black) ;
      g.setFont(new Font("TimesRoman",Font.BOLD,14)) ;
      g.drawString("残り枚数："+(52-dinum),tex+20,diy+20) ;
      // Table 裏切り札表示
      if(tenum > 0)
            g.drawImage(backimg[backnum],tex,tey,this) ;
      else if(tenum == 0 && stnum == 0){                // 全開く
         batu(g) ;
      }else{
         if(tefl == false){               // モダン
            if(teset > 0)                 // もう一度できません
               batu(g) ;
            else
               maru(g) ;
         }else if(stnum > 0)               // クラシックもう一度できます
            maru(g) ;
         else
            batu(g) ;
         // もう一回遊ぶとき
         g.setColor(new Color(0,158,0)) ;
         g.drawRect(tex,tey,cdw-1,cdh-1) ;            // 枠表示
      }
      // Diamond 表示
      g.setColor(new Color(0,158,0)) ;
      int prx ;
      for(int i=0; i<4; i++){
         prx = dix + i * (cdw + w) ;
         g.drawImage(cardimg[di[2][i]],prx,diy,this) ;
      }
      if(finishfl == false){
         g.setColor(Color.red) ;
         String emj = "これ以上、" ;
         g.drawString(emj,tex+20,diy+50) ;
         emj = "置けません。" ;
         g.drawString(emj,tex+20,diy+70) ;
      }
   }

   /**
    * Background for a drag from column chox: other columns are drawn in full, column chox only
    * down to row choy-1, or as an empty frame when choy is 1.
    */
   public void dragimgba(Graphics g){
      g.setColor(new Color(0,158,0)) ;
      if(stnum == 0)
         g.drawRect(stx,sty,cdw-1,cdh-1) ;            // 枠表示
      else
         g.drawImage(cardimg[st[stnum-1]],stx,sty,this) ;
      // ヒントダーク
      int mai,prx,pry ;
      for(int i=0; i<6; i++){
         prx = bax + i * (cdw + w) ;
         mai = ba[0][i] ;
         if(chox == i){
            if(choy>1 && mai > 0){
               for(int j=1; j<choy; j++){
                  pry = bay + j * h - h ;
                  if(j >= sq[i])
                        g.drawImage(cardimg[ba[j][i]],prx,pry,this) ;
                  else
                        g.drawImage(backimg[backnum],prx,pry,this) ;
               }
            }else
               g.drawRect(prx,bay,cdw-1,cdh-1) ;            // 枠表示
         }else{
            if(mai > 0){
               for(int j=1; j<=mai; j++){
                  pry = bay + j * h - h ;
                  if(j >= sq[i])
                        g.drawImage(cardimg[ba[j][i]],prx,pry,this) ;
                  else
                        g.drawImage(backimg[backnum],prx,pry,this) ;
               }
            }else
               g.drawRect(prx,bay,cdw-1,cdh-1) ;            // 枠表示
         }
      }
   }

   /**
    * Background for dragging the stack top: the stack slot shows the card under it, st[stnum-2],
    * or an empty frame when only one card is there.
    */
   public void dragimgst(Graphics g){
      g.setColor(new Color(0,158,0)) ;
      if(stnum<2)
         g.drawRect(stx,sty,cdw-1,cdh-1) ;            // 枠表示
      else
         g.drawImage(cardimg[st[stnum-2]],stx,sty,this) ;
      int mai,prx,pry ;
      for(int i=0; i<6; i++){
         prx = bax + i * (cdw + w) ;
         mai = ba[0][i] ;
         if(mai > 0){                                  // 枚数　＝0
            for(int j=1; j<=mai; j++){
                  pry = bay + j * h - h ;
                  if(j >= sq[i])
                     g.drawImage(cardimg[ba[j][i]],prx,pry,this) ;
                  else
                     g.drawImage(backimg[backnum],prx,pry,this) ;
            }
         }else{
            g.drawRect(prx,bay,cdw-1,cdh-1) ;            // 枠表示
         }
      }
   }

   // ドラックイメージバトルエリア
   public void dragameba(Graphics g){
      // Restores the saved background, then draws rows choy to the bottom of column chox at the
      // pointer, h apart, so the run moves as one.
      g.drawImage(imgdr,0,0,this) ;
      int mai = ba[0][chox] ;
      for(int i=choy; i<=mai; i++){
         g.drawImage(cardimg[ba[i][chox]],drx,dry+(i-choy)*h,this) ;
      }
   }

   public void dragamest(Graphics g){
      g.drawImage(imgdr,0,0,this) ;
      g.drawImage(cardimg[st[stnum-1]],drx,dry,this) ;
   }

   // ボタンエクション
   public void actionPerformed(ActionEvent e){
      // Start deals again under the current rules.
      if(e.getSource() == trybt){   // 開始
         restart() ;
         playgame(gbf) ;
      }else if(e.getSource() == setbt){// 設定
         // chngfl is cleared first and read once setVisible returns; only a true value causes a
         // new deal under the changed settings.
         chngfl = false ;
         SetBal setei = new SetBal(getFrame(),"設　　定　　変　　更",true) ;
         setei.setVisible(true) ;
         if(chngfl == true){ // 更新したフラグ
            chngfl = false ;
            restart() ;
            playgame(gbf) ;
         }
      }
   }

   // マウスエクション
   public void mousePressed(MouseEvent e){
      // Converts to play-area coordinates, since imgbf is drawn at (zx,zy).
      int x = e.getX() - zx ;  // イメージ座標計算
      int y = e.getY() - zy ;
      drgst = true ;       // ドラック最初
      int siteny = 0 ;
      int sitenx = 0 ;
      int taka ;
      // Resets the press state; the branches below set prspl only when a card slot is hit, so a
      // press on bare green leaves it 0 and the release does nothing.
      chox = 0 ; 
      choy = 0 ;
      prspl = 0 ;
      dr1stx = x ;         // ドラック最初の座標
      dr1sty = y ;
      if(x >= tex && x <= tex + cdw && y >= tey && y <= tey + cdh){
         prspl = 1 ;       // Table のカード
      }else if(x >= stx && x <= stx + cdw && y >= sty && y <= sty+cdh){
         // Offset of the pointer inside the card, kept so the dragged image stays under the same
         // spot it was grabbed at.
         distx = x - stx ;
         disty = y - sty ;
         prspl = 2 ;       // Stack のカード
      }else if(x >= bax && x <= bax + cdw*6 + (w*5) &&
               y >= bay && y <= bay + h*14 + cdh){
         for(int i=0; i<6; i++){
            sitenx = bax + i*(cdw+w) ;
            if(x >= sitenx && x <= sitenx + cdw){
               int mai = ba[0][i] ;   // チェック
               chox = i ; 
               if(mai != 0){          // バトルエリア
                  // Only face-up rows from sq on can be picked; each row is hit on its visible
                  // h-pixel strip, the last row on its full height; e.g. h=23, bay=100, row 3
                  // spans y 146 to 168.
                  for(int j=sq[i]; j<=mai; j++){
                     if(j == mai)     // まなそとカードだけ
                           taka = cdh ;
                     else
                           taka = h ;
                     siteny = bay + j * h - h ;
                     if(y >= siteny && y < siteny + taka){
                           choy = j ;
                           distx = x - sitenx ;      // カード座標計算
                           disty = y - siteny ;
                           prspl = 3 ;       // Battle Area のカード
                           return ;          // 終わりメソット
                     }
                  }
               }else{// Hintダーク
                  // An empty column is still a target, with choy 0, so a selected card can be
                  // placed there by clicking.
                  if(y >= bay && y <= bay+cdh){
                     prspl = 3 ;
                     return ;          // 終わりメソット
                  }
               }
            }
         }
      }else if(x >= dix && x <= dix + cdw*4 + (w*3) &&
               y >= diy && y <= diy + cdh){
         // For a foundation the index goes into chox.
         for(int i=0; i<4; i++){
            sitenx = dix + i*(cdw+w) ;
            if(x >= sitenx && x <= sitenx + cdw){
               chox = i ;
               prspl = 4 ;       // ダイヤモンド
               return ;          // 終わりメソット
            }
         }
      }
   }

   public void mouseReleased(MouseEvent e){
      int x=0 ;
      int canx = 0 ;
      int cany = 0 ;
      int y=0 ;
      int rlspl = 0 ;                  // 離すエリア、0ハズレ

      x = e.getX() - zx ;
      y = e.getY() - zy ;

      // Same hit tests as mousePressed, giving canx and cany for the release spot.
      if(x >= tex && x <= tex + cdw && y >= tey && y <= tey + cdh)
         rlspl = 1 ;                   // テーブルのカードです
      else if(x >= stx && x <= stx + cdw && y >= sty && y <= sty+cdh){
         rlspl = 2 ;                   // Stackのカードです
      }else if(x >= bax && x <= bax + cdw*6 + (w*5) &&
               y >= bay  && y <= bay + h*14 + cdh){
         // The label lets a hit on a card row leave both loops at once.
         find:
         for(int i=0; i<6; i++){
            int sitenx = bax + i*(cdw+w) ;
            if(x >= sitenx && x <= sitenx + cdw){
               int siteny = 0 ;
               int mai = ba[0][i] ;
               canx = i ;
               if(mai != 0){
                  for(int j=sq[i]; j<=mai; j++){
                     int taka ;
                     if(j == mai)
                           taka = cdh ;
                     else
                           taka = h ;
                     siteny = bay + j * h - h ;
                     if(y >= siteny && y < siteny + taka){
                           cany = j ;
                           rlspl = 3 ;  // Battle Area のカードです
                           break find ;
                     }
                  }
               }else{
                  if(y >= bay && y <= bay+cdh){
                     rlspl = 3 ;
                     // The innermost loop here is the column loop, so this plain break ends the
                     // search.
                     break ;
                  }
               }
            }
         }
      }else if(x >= dix && x <= dix + cdw*4 + (w*3) &&
               y >= diy && y <= diy + cdh){
         for(int i=0; i<4; i++){
            int sitenx = dix + i*(cdw+w) ;
            if(x >= sitenx && x <= sitenx + cdw){
               canx = i ;
               rlspl = 4 ;
               break ;
            }
         }
      }
      // 同じ位置にしているとき可否チェックしない
      int sitenx = Math.abs(x - dr1stx) ;
      int siteny = Math.abs(y - dr1sty) ;
      // A release within 6 pixels of the press on the same card counts as a click; anything else
      // after a press on a target is a drag, handled further down.
      if(sitenx < 7 && siteny < 7 && prspl > 0 &&
         chox == canx && choy == cany){
         boolean okfl = false ;
         int bfnum,num,nxnum,mai ;
         // Click mode has two steps: with nothing selected a click draws, plays to a foundation or
         // selects; with chofl set the next click places the selection.
         if(chofl == false){
            switch (rlspl){
               case 1 :
                     // Draws one table card onto the stack; with the table empty, turns the stack
                     // back instead.
                     if(tenum > 0){                      // テーブル開く
                        tenum-- ;
                        st[stnum] = te[tenum] ;
                        te[tenum] = 0 ;
                        stnum++ ;
                     }else if(stnum > 0){                // テーブルを戻す
                        if(tefl == false){
                           if(teset < 1){                // もう一度できません
                                 teset++ ;
                                 // Reverses the stack into the table so st[0] lands in te[stnum-1]
                                 // and is drawn first again; e.g. stnum 3 moves st[0], st[1],
                                 // st[2] to te[2], te[1], te[0].
                                 for(int i=0; i<stnum; i++){
                                    te[stnum-i-1] = st[i] ;
                                    st[i] = 0 ;
                                 }
                                 tenum = stnum ;
                                 stnum = 0 ;
                           }
                        }else{
                           for(int i=0; i<stnum; i++){
                                 te[stnum-i-1] = st[i] ;
                                 st[i] = 0 ;
                           }
                           tenum = stnum ;
                           stnum = 0 ;
                        }
                     }
                  break ;
               case 2 :
                     if(stnum > 0){                      // Stack クリック
                        bfnum = st[stnum-1] ;
                        // A stack click first tries the foundations; the card becomes selected
                        // only when none takes it.
                        if(daiken(bfnum,2,2,true,0) == false){
                           chofl = true ;
                           bfpl = 2 ;
                           // bfy 0 makes the length check mai+num-bfy+1 add exactly one card,
                           // because num stays 0 for the stack.
                           bfy = 0 ;
                        }
                     }else if(tenum > 0){                // テーブル開く
                        tenum-- ;
                        st[stnum] = te[tenum] ;
                        te[tenum] = 0 ;
                        stnum++ ;
                     }
                  break ;
               case 3 :
                     mai = ba[0][canx] ;
                     if(mai > 0){
                        // Clicking a column's last card also tries a foundation before selecting
                        // it.
                        if(mai == cany){                 // バトルエリア 最後クリック
                           bfnum = ba[mai][canx] ;       // スタッカーヒントクリック
                           if(daiken(bfnum,3,canx,true,0) == false){
                              chofl = true ;
                              bfpl = 3 ;
                              bfx = canx ;
                              bfy = cany ;
                           }
                        }else{
                           okfl = false ;
                           // Which rows may start a run depends on sqfl: the last card always,
                           // with 1 also the first face-up row sq, with 2 any face-up row, with 0
                           // only the last card.
                           if(choy == mai){
                              okfl = true ;
                           }else if(sqfl == 1){
                              if(choy ==  sq[chox])
                                 okfl = true ;
                           }else if(sqfl == 2){
                              if(choy >= sq[chox])
                                 okfl = true ;
                              } // sqfl == 0
                           if(okfl == true){
                              chofl = true ;
                              bfpl = 3 ;
                              bfx = canx ;
                              bfy = cany ;
                           }
                        }
                     }
                     break ;
            }
         }else{// 配置
            switch (rlspl){
               case 3 :
                     mai = ba[0][canx] ;
                     okfl = false ;
                     nxnum = ba[mai][canx] ;   // 一番上の札（空き列なら 0）
                     if(mai == 0)
                        okfl = true ;
                     else if(cany == mai){
                        nxnum = ba[cany][canx] ;
                        okfl = true ;
                     }
                     // This overwrites okfl to true, so a release anywhere on the column places
                     // onto it; nxnum is the column's top card whatever row was hit.
                     okfl = true ;
                     if(okfl != false){
                        bfnum = 0 ;
                        num = 0 ;
                        switch (bfpl){
                           case 2 :
                                 bfnum = st[stnum-1] ;
                                 break ;
                           case 3 :
                                 // A column move needs a different target column; otherwise bfnum
                                 // stays 0, nothing moves, and the selection is just dropped.
                                 if(canx != bfx){
                                    bfnum = ba[bfy][bfx] ;
                                    num = ba[0][bfx] ;
                                 }
                                 break ;
                        }
                        if(bfnum > 0){
                           // The target's last card must accept the moved card, and the column may
                           // not pass 15 cards; e.g. mai 10 taking rows 4 to 8 gives 10+8-4+1=15,
                           // allowed.
                           if(checkset(nxnum,bfnum,0,true)
                                 && mai+num-bfy+1 <= 15){
                              switch (bfpl){
                                 case 2 :
                                       // The stack top goes under the column's last card; an empty
                                       // target gets sq 1 so the new card shows face up.
                                       ba[mai+1][canx] = st[stnum-1];// Maxヒント場所
                                       ba[0][canx]++ ;// カードコントロール
                                       stnum-- ;
                                       st[stnum] = 0 ;
                                       if(mai == 0)            // 最初置きレベル
                                          sq[canx] = 1 ;
                                       break ;
                                 case 3 :
                                       // Copies rows bfy..num in order under the target's last
                                       // card and clears them in the source.
                                       for(int i=bfy; i<=num; i++){
                                          ba[mai+i-bfy+1][canx] = ba[i][bfx];
                                          ba[i][bfx] = 0 ;
                                       }
                                       ba[0][canx] = mai+num-bfy+1 ;
                                       // The source keeps rows 1..bfy-1; if the run started at the
                                       // first face-up row, sq drops by one and the new last card
                                       // turns face up.
                                       ba[0][bfx]  = bfy-1 ;
                                       if(bfy == sq[bfx])
                                          sq[bfx] = bfy-1 ;
                                       if(mai == 0)
                                          sq[canx] = 1 ;
                                       break ;
                              }
                           }
                        }
                     }
                     break ;
               case 4 :
                     switch (bfpl){
                        // Placing on a foundation: daiken with dp canx+1 tests only that
                        // foundation and, when the card fits, removes it from its source.
                        case 2 :
                              if(stnum > 0){
                                 bfnum = st[stnum-1] ;
                                 daiken(bfnum,2,2,true,canx+1) ;
                              }
                              break ;
                        case 3 :
                              mai = ba[0][bfx] ;             // チェック
                              if(mai > 0){
                                 // Only the last card of a column can go to a foundation.
                                 if(mai == bfy){
                                       bfnum = ba[mai][bfx] ;
                                       daiken(bfnum,3,bfx,true,canx+1) ;
                                 }
                              }
                              break ;
                        }

                     break ;
            }
            // Whether or not the placement worked, the selection ends here.
            chofl = false ;      // ".."から選ぶ状態
         }
      }else if(prspl > 0){
         // Drag mode: the same checks as a click placement, with the press target prspl, chox and
         // choy as the source.
         switch (rlspl){         // ドラック
            case 3 :
                  int mai = ba[0][canx] ;
                  boolean okfl = false ;
                  int nxnum = ba[mai][canx] ;   // 一番上の札（空き列なら 0）
                  if(mai == 0)
                     okfl = true ;
                  else if(cany == mai){
                     nxnum = ba[cany][canx] ;
                     okfl = true ;
                  }
                  okfl = true ;
                  if(okfl != false){
                     int bfnum = 0 ;
                     int num = 0 ;
                     switch (prspl){
                        case 2 :
                              if(stnum > 0)
                                 bfnum = st[stnum-1] ;
                              num = 0 ;
                              break ;
                        case 3 :
                              // Run start rules follow sqfl as in click selection; a run that is
                              // not allowed leaves bfnum 0 and nothing moves.
                              if(canx != chox){
                                 num = ba[0][chox] ;
                                 okfl = false ;
                                 if(num > 0){
                                    if(choy == num)
                                       okfl = true ;
                                    else if(sqfl == 1){
                                       if(choy ==  sq[chox])
                                          okfl = true ;
                                    }else if(sqfl == 2){
                                       if(choy >= sq[chox])
                                          okfl = true ;
                                       } // sqfl == 0
                                    if(okfl == true)
                                       bfnum = ba[choy][chox] ;
                                 }
                              }
                              break ;
                     }
                     if(bfnum > 0){
                        // For a stack drag num and choy are both 0, so the limit counts one added
                        // card.
                        if(checkset(nxnum,bfnum,0,true) && mai+num-choy+1 <= 15){
                           switch (prspl){
                              case 2 :
                                    ba[mai+1][canx] = st[stnum-1];// Maxヒント場所
                                    ba[0][canx]++ ;// カードコントロール
                                    stnum-- ;
                                    st[stnum] = 0 ;
                                    if(mai == 0)            // 最初置きレベル
                                       sq[canx] = 1 ;
                                    break ;
                              case 3 :
                                    for(int i=choy; i<=num; i++){
                                       ba[mai+i-choy+1][canx] = ba[i][chox];// 飛んだるスペース
                                       ba[i][chox] = 0 ;
                                    }
                                    // Same move as the click path, with choy in place of bfy.
                                    ba[0][canx] = mai+num-choy+1 ;
                                    ba[0][chox]  = choy-1 ;
                                    if(choy == sq[chox])
                                       sq[chox] = choy-1 ;
                                    if(mai == 0)
                                       sq[canx] = 1 ;
                                    break ;
                           }
                        }
                     }
                  }
                  break ;
            case 4 :
                  switch (prspl){
                     case 2 :
                           if(stnum > 0){
                              int bfnum = st[stnum-1] ;
                              daiken(bfnum,2,2,true,canx+1) ;
                           }
                           break ;
                     case 3 :
                        mai = ba[0][chox] ;             // チェック
                        if(mai > 0){
                           if(mai == choy){
                              int bfnum = ba[mai][chox] ;
                              daiken(bfnum,3,chox,true,canx+1) ;
                           }
                        }
                        break ;
                  }
                  break ;
         }
      }
      // After every release, cardcheck decides whether the no-move message shows, then the board
      // is redrawn.
      finishfl = cardcheck() ;
      playgame(gbf) ;
   }

   public void mouseClicked(MouseEvent e){
      // Raw applet coordinates: the hot spot is the top 10 pixels to the right of allx+10, above
      // the play area.
      int x = e.getX() ;
      int y = e.getY() ;
      int p = e.getButton() ;
      if(x > allx+10 && y < 10){
         // Two right clicks there with no mouse movement in between ask for a hint, since
         // mouseMoved resets the count.
         if(p == MouseEvent.BUTTON3){
           hntcnt++ ;
           if(hntcnt == 2){
              hntcnt = 0 ;
              hntfl = true ;
              chofl = false ;
              bfpl = 0 ;
              bfx  = 0 ;
              bfy  = 0 ;
              // With hntfl set, the branches of cardcheck that record a hint store it in bfpl, bfx
              // and bfy and set chofl, so playgame darkens those cards and the next click treats
              // them as selected.
              cardcheck() ;
              playgame(gbf) ;
           }
         }
      }
   }

   public void mouseEntered(MouseEvent e){}
   public void mouseExited(MouseEvent e){}
   public void mouseMoved(MouseEvent e){
      // Any movement cancels a half-entered hint request and stops further hints from being
      // recorded.
      hntcnt = 0 ;
      hntfl = false ;
   }

   // マウスドラックエクション
   public void mouseDragged(MouseEvent e){
      int x = e.getX() - zx ;  // イメージ座標計算
      int y = e.getY() - zy ;
      // Drags work only outside click-selection mode; the switches below draw only for the stack
      // or a column.
      if(prspl > 0){
         if(chofl == false){
            drx = x - distx ;
            dry = y - disty ;
            // The first drag event after a press builds the background into imgdr once; later
            // events only copy it and draw the cards at the pointer.
            if(drgst == true){
               drgst = false ;
               dragimgfx(gdr) ;     // 閉じるエリア
               switch (prspl){
                  case 2 :{
                        if(stnum > 0){
                           dragimgst(gdr) ;
                        }
                        break ;
                     }
                  case 3 :
                        // A column drag needs choy at or below the first face-up row.
                        if(choy >= sq[chox]){
                          dragimgba(gdr) ;
                       }
                  break ;
               }
            }
            switch (prspl){
               case 2 :{
                     if(stnum > 0){
                        dragamest(gbf) ;
                     }
                     break ;
                  }
               case 3 :
                     if(choy >= sq[chox])
                        dragameba(gbf) ;
                  break ;
            }
            repaint() ;
         }
      }
   }

// ロジック

   // ヒントに適合しのは　　　カード + 同じスート同じ色 -> true<-
   public boolean checkset(int nn,int bn,int ud,boolean akfl){
      // nn is the card to build on (0 for an empty column) and bn the card moved; ud 0 asks for bn
      // one rank below nn, 1 one rank above, 2 either; akfl lets ranks wrap between king and ace.
      boolean flg,ofl ;
      flg = false ;
      ofl = false ;
      if(bn > 0){
         // Card numbers map to rank 1 to 13 and suit 0 to 3; e.g. 31 gives rank 5, suit 2.
         int nc = (nn - 1) % 13 + 1 ; // 新しい数字
         int ns = (nn - 1) / 13 ;     // 新しいマーク
         int bc = (bn - 1) % 13 + 1 ; // 後ろ数字
         int bs = (bn - 1) / 13 ;     // 後ろマーク
         // An empty spot follows bafl: 1 takes only a king, 2 any card, 3 the rank just below
         // difst, or a king when difst is 1.
         if(nn == 0){                 // マークなし置け場
            switch (bafl){
               case 1 :
                     if(bc == 13)
                        flg = true ;
                  break ;
               case 2 :
                        flg = true ;
                  break ;
               case 3 :   // difst ,1-13　same as diamond
                     if(difst == 1){
                        if(bc == 13) flg = true ;
                     }else{
                        if(bc == difst - 1) flg = true ;
                     }
                  break ;
            }
         }else if(bc > 0){
            switch (ud){
               case 0 :    // 正順
                  // With akfl an ace target counts as 14, so a king may go on an ace.
                  if(akfl == true){    // AA重複おけ
                     if(nc == 1){
                        nc = 14 ;
                     }
                  }
                  // E.g. nn 6 (rank 6, suit 0) and bn 18 (rank 5, suit 1): 5+1 equals 6, so the
                  // rank test passes.
                  if(bc + 1 == nc)
                     ofl = true ;
                  break ;
               case 1 :    // 逆順
                  if(akfl == true){    // AA重複おけ
                     if(nc == 13){
                        nc = 0 ;
                     }
                  }
                  if(bc - 1 == nc)
                     ofl = true ;
                  break ;
               case 2 :    // 両方
                  if(akfl == true){             // AA重複おけ
                     if((bc == 1 && nc == 13) ||
                        (bc == 13 && nc == 1)){
                        ofl = true ;
                     }
                  }
                  if(ofl == false){
                     if(bc-1 == nc || bc+1 == nc)
                        ofl = true ;
                  }
                  break ;
            }
            if(ofl == true){
               // Suit rule: 0 same suit, 1 suit indices of different parity, 2 same parity, 3 any
               // suit; the example above, suit 1 on suit 0, passes rule 1.
               switch(stfl){
                  case 0 :         // 同じマーク同じ色もだめ
                     if(bs == ns)
                        flg = true ;
                     break ;
                  case 1 :         // 同じマークだめ異色OK
                     if(bs % 2 != ns % 2)
                        flg = true ;
                     break ;
                  case 2 :         // つずき同じ色OK
                     if(bs % 2 == ns % 2)
                        flg = true ;
                     break ;
                  case 3 :         // 同じマーク同じ色でもOK
                     flg = true ;
                     break ;
             }
            }
         }
      }
      return flg ;
   }

   // ダイヤモンドに適合しのは -> true<-
   public boolean daiken(int num,int pl,int xx,boolean ff,int dp){
      // Tests whether card num fits a foundation: an empty one (rank 0) takes rank difst,
      // otherwise the next rank of the same suit; dp 0 searches all four, dp k tests foundation
      // k-1. With ff true the card is laid and removed from source pl (2 stack, 3 column xx);
      // other pl values remove nothing.
      boolean sfl = false ;         // 可否フラグ
      int bst,bcd ;
      if(num > 0){
         int ncd = (num - 1) % 13 + 1 ;// 新しい数字
         int nst = (num - 1) / 13 ;    // 新しいマーク
         int stn = 0 ;
         // The search stops at the first fitting foundation, and its index stn is the one updated.
         if(dp <= 0){                  // おけるダイヤーモンドのタイプを見つけます
            for(int i=0; i<4; i++){
               bst = di[0][i] ;
               bcd = di[1][i] ;
               stn = i ;
               if(bcd == 0){
                  if(ncd == difst){
                     sfl = true ;
                     break ;
                  }
               }else if(bcd +1 == ncd){
                  if(bst == nst){
                     sfl = true ;
                     break ;
                  }
               }
            }
         }else{                        // 指定したダイヤモンドのタイプ
            dp-- ;
            stn = dp ;
            bst = di[0][dp] ;
            bcd = di[1][dp] ;
            if(bcd == 0){
               if(ncd == difst){
                  sfl = true ;
               }
            }else if(bcd +1 == ncd){
               if(bst == nst){
                  sfl = true ;
               }
            }
         }
         // Only mouseReleased passes ff true; cardcheck passes false, so its probing changes no
         // state.
         if(sfl == true && ff == true){
            di[1][stn] = ncd ;
            di[2][stn] = num ;
            dinum++ ;
            switch (pl){                 // いりませんカードコントロール
               case 2 :
                  stnum-- ;
                  st[stnum] = 0 ;
                  break ;
               case 3 :
                  int mai = ba[0][xx] ;
                  ba[mai][xx] = 0 ;
                  ba[0][xx]-- ;
                  // If the removed card sat in the first face-up row, sq drops so the card above
                  // it turns face up.
                  if(mai == sq[xx])
                     sq[xx]-- ;
                  break ;
            }
         }
      }
      return sfl ;
   }

   // 字片づけ出来るものチェック
   public boolean cardcheck(){
      // Looks for any legal move in a fixed order: table cards, stack top, the whole stack when it
      // can still be turned back, then column to foundation and column to column; the first hit
      // ends the search.
      boolean chkfl = false ;
      int bfnum,nxnum ;
      if(tenum > 0){
         // Every table card is tried, not only the next one, since each reaches the stack top in
         // turn.
         for(int i=0; i<tenum; i++){
            bfnum = te[i] ;
            if(daiken(bfnum,1,1,false,0)){
               chkfl = true ;
               break ;
            }
            for(int j=0; j<6; j++){
               int mai = ba[0][j] ;
               // An empty column has count 0, so ba[mai][j] reads ba[0][j], itself 0, which
               // checkset treats as an empty spot.
               nxnum = ba[mai][j] ;
               // mai < 15 keeps room for one more card.
               if(checkset(nxnum,bfnum,0,true) && mai < 15){
                  if(hntfl == true){
                     // This hint marks the target column's last card rather than the table card.
                     bfx = j ;
                     bfy = mai ;
                     bfpl = 3 ;
                     chofl = true ;
                  }
                  chkfl = true ;
                  break ;
               }
            }
            if(chkfl == true)
               break ;
         }
      }
      if(chkfl == false && stnum > 0){
         bfnum = st[stnum-1] ;
         if(daiken(bfnum,2,2,false,0)){
            if(hntfl == true){
               // bfpl 2 makes playgame darken the stack top as the hint.
               bfx = stnum-1 ;
               bfpl = 2 ;
               chofl = true ;
            }
            chkfl = true ;
         }
         if(chkfl == false){
            for(int j=0; j<6; j++){
               int mai = ba[0][j] ;
               nxnum = ba[mai][j] ;
               if(checkset(nxnum,bfnum,0,true) && mai < 15){
                  if(hntfl == true){
                     bfx = stnum-1 ;
                     bfpl = 2 ;
                     chofl = true ;
                  }
                  chkfl = true ;
                  break ;
               }
            }
         }
      }
      // Stack cards below the top count only while the stack can still be turned back into the
      // table.
      if(chkfl == false){
         boolean fl = false ;
         if(tefl == true)             // もう一度できます
            fl = true ;
         else if(teset < 1)           // もう一度できません
            fl = true ;
         if(stnum > 0 && fl == true){
            for(int i=0; i<stnum; i++){
               bfnum = st[i] ;
               if(daiken(bfnum,2,2,false,0)){
                  chkfl = true ;
                  break ;
               }
               for(int j=0; j<6; j++){
                  int mai = ba[0][j] ;
                  nxnum = ba[mai][j] ;
                  if(checkset(nxnum,bfnum,0,true) && mai < 15){
                     chkfl = true ;
                     break ;
                  }
               }
               if(chkfl == true)
                  break ;
            }
         }
      }
      if(chkfl == false){
         scan:
         for(int i=0; i<6; i++){
            int mai = ba[0][i] ;
            nxnum = ba[mai][i] ;
            // Column top to a foundation.
            if(mai > 0)
               if(daiken(nxnum,3,i,false,0)){
                  if(hntfl == true){
                     bfx = i ;
                     bfy = mai ;
                     bfpl = 3 ;
                     chofl = true ;
                  }
                  chkfl = true ;
                  break ;
               }
            for(int j=0; j<6; j++){
               if(i!=j){
                  // Tests column j's last card bfnum against column i's last card nxnum, the
                  // target here.
                  int num = ba[0][j] ;
                  bfnum = ba[num][j] ;
                  if(checkset(nxnum,bfnum,0,true) && mai < 15){// バッテリ バトライ
                     // Moving j's only face-up card counts because it turns the next card over;
                     // into an empty column it counts only when num > 1, since moving a lone card
                     // from a one-card column gains nothing.
                     if(num == sq[j]){          // おけレベル場所
                        if(mai != 0){           // バッテリのバッテリライ
                           if(hntfl == true){
                              bfx = j ;
                              bfy = num ;
                              bfpl = 3 ;
                              chofl = true ;
                           }
                           chkfl = true ;
                           break ;
                        }else if(num > 1){      // AAのバッテリライ
                           if(hntfl == true){
                              bfx = j ;
                              bfy = num ;
                              bfpl = 3 ;
                              chofl = true ;
                           }
                           chkfl = true ;
                           break ;
                        }
                     }else if(num > 1){
                        if(daiken(ba[num-1][j],1,j,false,0)){
                           if(hntfl == true){
                              bfx = j ;
                              bfy = num ;
                              bfpl = 3 ;
                              chofl = true ;
                           }
                           chkfl = true ;
                           break ;
                        }
                     }
                  }
                  // With sqfl 1 or 2, also tries j's whole face-up run from sq[j]; mai + num -
                  // sq[j] < 15 keeps the result within 15 cards.
                  if(sqfl > 0){
                     bfnum = ba[sq[j]][j] ;
                     if(checkset(nxnum,bfnum,0,true)
                          && mai + num-sq[j] < 15){
                        if(mai != 0){           // バッテリのバッテリライ
                           if(hntfl == true){
                              bfx = j ;
                              bfy = sq[j] ;
                              bfpl = 3 ;
                              chofl = true ;
                           }
                           chkfl = true ;
                           break ;
                        }else if(sq[j] > 1){   // AAのバッテリライ
                           if(hntfl == true){
                              bfx = j ;
                              bfy = sq[j] ;
                              bfpl = 3 ;
                              chofl = true ;
                           }
                           chkfl = true ;
                           break ;
                        }
                     }
                     // With sqfl 2 any face-up row may start a run, counted only when the card it
                     // uncovers fits a foundation; wrapping is off here (akfl false).
                     if(sqfl == 2 && num > sq[j]){ // スペース許します
                        for(int k=num; k>=sq[j]; k--){
                           bfnum = ba[k][j] ;
                           if(checkset(nxnum,bfnum,0,false)
                                 && mai + num-k < 15){
                              if(k > 1 && daiken(ba[k-1][j],1,j,false,0)){
                                 if(hntfl == true){
                                    bfx = j ;
                                    bfy = k ;
                                    bfpl = 3 ;
                                    chofl = true ;
                                 }
                                 chkfl = true ;
                                 break scan ;
                              }
                           }
                        }
                     }
                  }
               }
            }
            if(chkfl == true)
               break ;
         }
      }
      // msgfl sets when the result is forced: while true, cards left on the table or a finished
      // game count as a move; while false the result is always true.
      if(msgfl == true){               // 完成
         if(tenum > 0)
            chkfl = true ;
         else if(dinum == 52)
            chkfl = true ;
      }else
         chkfl = true ;
      return chkfl ;
   }

   // 親機大きクラス返す
   public Frame getFrame() {
      // Walks up the container chain to the enclosing Frame, used as owner of the settings window;
      // returns null when no Frame encloses the applet.
      Container c = getParent() ;
      while (!(c instanceof Frame) && (c != null)) {
         c = c.getParent() ;
      }
      return (Frame) c ;
   }

}
