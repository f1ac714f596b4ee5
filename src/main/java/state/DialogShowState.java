package state;

/**
 * 全局标记：当前是否有 BaseDialog 正在显示
 */
public class DialogShowState {
    public static boolean showing = false;
}
