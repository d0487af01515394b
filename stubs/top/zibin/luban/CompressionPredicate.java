// Stand-in for Luban 1.1.x (top.zibin.luban.CompressionPredicate): says whether a path is to be compressed.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
