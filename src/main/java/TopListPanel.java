/**
 * A view that shows a top list from TopListCache; the cache repaints it when a list arrives.
 */
public interface TopListPanel
{
    public static final int rowCount = 10;
}
