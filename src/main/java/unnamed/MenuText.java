/*
 * Holds the game's fixed Chinese interface text as public static arrays: menu labels, gameplay
 * hints, purchase hints and chapter titles, plus a short byte array. initItems fills the shop
 * catalogue by passing 21 entries to ItemShopScreen.registerItem in id order, ids 0 to 20, each
 * with a name and a one-line description.
 */
package unnamed;

public final class MenuText {
   /**
    * Main menu labels in order: start game, load progress, survival mode, sound settings, help and
    * about, quit game.
    */
   public static final String[] mainMenu = new String[]{"开始游戏", "读取进度", "生存模式", "声音设置", "帮助关于", "离开游戏"};
   /**
    * Pause menu labels in order: back to game, save game, open backpack, sound settings, help,
    * back to main menu.
    */
   public static final String[] pauseMenu = new String[]{"回到游戏", "保存游戏", "打开背包", "声音设置", "帮助说明", "回主菜单"};
   /**
    * Help screen tabs: introduction, keys, about.
    */
   public static final String[] aboutMenu = new String[]{"简介", "按键", "关于"};
   /**
    * Floor choices: basement level 1, floor 1, floor 2, with cancel as the last entry.
    */
   public static final String[] floorMenu = new String[]{"地下1层", "1层", "2层", "取消"};
   public static final byte[] codeBytes = new byte[]{17, 8, 14, 0};
   public static final String[] searchTips;
   public static final String[] tips;
   public static final String[] purchaseTips;
   public static final String[] chapterNames;

   static {
      searchTips = new String[]{"先搜索北面吧。"};
      // Gameplay hints: key 7 throws a grenade, key 0 opens the item bar, then an empty entry at
      // index 2, a warning that the next level is the boss, a prompt to save, and a note that
      // saving is in the pause menu.
      tips = new String[]{"按7键可以扔手雷", "按0键可以打开物品栏", "", "下一关就是boss了", "赶快保存记录吧！", "(保存游戏在暂停菜单中)"};
      // One sentence split over two entries: the left soft key lets you buy items with points.
      purchaseTips = new String[]{"按左软键键可以", "用积分购买物品"};
      chapterNames = new String[]{"第一章", "第二章", "第三章", "地铁风波", "医院骚动", "秘密行动"};
   }

   // 注册商店中的全部道具
   public static final void initItems() {
      // 防弹衣
      ItemShopScreen.registerItem(0, 1, 0, 100, 1000, 1, "防弹衣", "SWAT配备的基础装备");
      // 9毫米子弹
      ItemShopScreen.registerItem(1, 2, 1, 1, 110, 9999, "9毫米子弹", "通用于9mm口径所有枪支");
      // G17长弹夹
      ItemShopScreen.registerItem(2, 4, 2, 0, 300, 1, "G17长弹夹", "增加G17的装弹数");
      // G17
      ItemShopScreen.registerItem(3, 3, 3, 0, 980, 1, "G17", "SWAT队员配备的防身手枪");
      // M4A1子弹
      ItemShopScreen.registerItem(4, 2, 4, 1, 600, 9999, "M4A1子弹", "适用于M4系列武器");
      // M4A1弹匣扩充
      ItemShopScreen.registerItem(5, 4, 5, 1, 13000, 1, "M4A1弹匣扩充", "可以提升M4的弹容量");
      // M4A1
      ItemShopScreen.registerItem(6, 3, 6, 2, 22000, 1, "M4A1", "主角的最爱，可挂M203");
      // M203
      ItemShopScreen.registerItem(7, 4, 7, 2, 10000, 1, "M203", "M4A1适用的榴弹发射器");
      // 榴弹
      ItemShopScreen.registerItem(8, 2, 8, 1, 300, 10, "榴弹", "榴弹发射器的弹药");
      // MP5
      ItemShopScreen.registerItem(9, 3, 9, 1, 5000, 1, "MP5", "较快射速，杀伤力很强");
      // MP5子弹
      ItemShopScreen.registerItem(10, 2, 10, 1, 500, 9999, "MP5子弹", "适用于MP5");
      // P90
      ItemShopScreen.registerItem(11, 3, 11, 3, 12000, 1, "P90", "极高的射速和穿透力");
      // P90弹药
      ItemShopScreen.registerItem(12, 2, 12, 1, 600, 9999, "P90子弹", "适用于P90");
      // 特战服
      ItemShopScreen.registerItem(13, 1, 13, 200, 35000, 1, "特战服", "最强作战服+8个物品格");
      // 黑鹰背心
      ItemShopScreen.registerItem(14, 1, 14, 100, 10000, 1, "黑鹰背心", "防御加强+4个物品格");
      // 纳米模组注射器
      ItemShopScreen.registerItem(15, 4, 15, 1, 15000, 1, "纳米模组注射器", "提升生命值上限");
      // 手雷
      ItemShopScreen.registerItem(16, 2, 16, 1, 500, 5, "手雷", "强力的范围杀伤武器");
      // 血清
      ItemShopScreen.registerItem(17, 5, 17, 150, 200, 10, "血清", "一定程度的恢复生命力");
      // 急救箱
      ItemShopScreen.registerItem(18, 5, 18, 999999, 1000, 5, "急救箱", "恢复所有体力");
      // 棕色IC卡
      ItemShopScreen.registerItem(19, 6, 19, 1, 0, 1, "棕色IC卡", "用于通过某扇门的通行证");
      // 灰色IC卡
      ItemShopScreen.registerItem(20, 6, 20, 1, 0, 1, "灰色IC卡", "用于通过某扇门的通行证");

   }
}
