/*
 * Maps short resource ids to image files listed in /images.dat and caches the decoded Images by
 * id. The singleton loads the index once, when it is created. getImage finds the id in the index
 * ordered by id, decodes the file directly, blends it with a mask when the name contains
 * caihong.png, or patches it with an extra file when one is listed, and then caches the result.
 * Each file name is rewritten by toFsPath before it is read, and the release methods drop cache
 * entries by id or by Image reference.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 资源加载器。
 *
 * <p>负责读取 /images.dat 资源索引，并按需加载图像、字节资源。
 * 图像以资源 ID 为键存入缓存，避免重复解码。caihong.png 会用 caihongH.png 作为遮罩合成 alpha 通道；
 * 带附加资源的条目由 GameUtil.patchImage 合成。</p>
 */
public final class ResourceLoader {

    /** 资源 ID 数组（图像索引表） */
    private int[] ids;
    /** 资源文件名数组（与 ids 一一对应） */
    private String[] paths;
    /** 附加资源路径数组（无附加资源时为 null） */
    private String[] altPaths;

    /** 图像缓存：资源 ID → Image */
    public SortedShortMap imageCache = new SortedShortMap(50);

    private static ResourceLoader instance;

    /** 获取单例实例 */
    public static ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    private ResourceLoader() {
        loadIndex();
    }

    // ---- 初始化 ----

    /**
     * 从 /images.dat 加载图像索引表。
     * 数据流格式：
     * - 2 字节：资源条目数
     * - 每条：2 字节资源 ID + UTF 文件名 + UTF 附加文件名（可为空字符串）
     */
    private void loadIndex() {
        try {
            DataInputStream dis = GameUtil.openDataStream("/images.dat");
            // 前两字节：资源条目总数
            short count = dis.readShort();
            // ids must appear in ascending order in the file, because findPath searches them by
            // halving.
            ids = new int[count];
            paths = new String[count];
            altPaths = new String[count];
            Object altFile = null;
            for (int i = 0; i < count; i++) {
                // 资源 ID
                ids[i] = dis.readShort();
                // 资源文件名
                paths[i] = dis.readUTF();
                // 附加文件名（为空时设为 null）
                altFile = dis.readUTF();
                // An empty extra name becomes null, which getImage treats as having no extra file;
                // a non-empty name gets a leading slash.
                if (altFile != null && ((String) altFile).length() == 0) {
                    altFile = null;
                }
                if (altFile != null) {
                    // 附加文件名前置 "/"
                    StringBuffer sb = new StringBuffer();
                    sb.append("/").append(altFile);
                    altFile = sb.toString();
                }
                altPaths[i] = (String) altFile;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 将文件名转换为实际存储路径。
     * 返回 "/" + 去掉末尾 3 个字符的文件名 + "fs"。
     */
    private static String toFsPath(String path) {
        StringBuffer sb = new StringBuffer("/");
        // A slash is added in front, and the last three characters are replaced by fs, so a.png
        // becomes /a.fs.
        sb.append(path.substring(0, path.length() - 3));
        sb.append("fs");
        return sb.toString();
    }

    /**
     * 加载一条普通图像。
     * 对于 caihong.png 需要特殊处理（加载遮罩进行透明度合成）。
     */
    private Image loadImage(String path) throws IOException {
        String fsPath = toFsPath(path);

        // caihong 有特殊处理：读取主图和遮罩进行 alpha 合成
        if (path.indexOf("caihong.png") != -1) {
            byte[] mainData = GameUtil.readResourceBytes(fsPath);
            Image main = Image.createImage(mainData, 0, mainData.length);
            // 遮罩图取自 caihongH.png
            byte[] maskData = GameUtil.readResourceBytes(toFsPath("caihongH.png"));
            Image mask = Image.createImage(maskData, 0, maskData.length);
            return applyAlphaMask(main, mask);
        }
        // 其他图像直接加载
        byte[] data = GameUtil.readResourceBytes(fsPath);
        return Image.createImage(data, 0, data.length);
    }

    /**
     * 将遮罩图的蓝色通道作为 alpha 通道写入原图像素。
     * <ul>
     *   <li>原图像素为全透明（alpha=0）→ 保持不变</li>
     *   <li>原图像素为完全不透明白色（0xFFFFFFFF）→ 仅保留 RGB，alpha 归零</li>
     *   <li>其他情况 → 取遮罩图 B 通道的低 8 位作为 alpha</li>
     * </ul>
     */
    private static Image applyAlphaMask(Image src, Image mask) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] srcPixels = new int[w * h];
        src.getRGB(srcPixels, 0, w, 0, 0, w, h);
        int[] maskPixels = new int[w * h];
        mask.getRGB(maskPixels, 0, w, 0, 0, w, h);

        int total = srcPixels.length;
        for (int i = 0; i < total; i++) {
            // srcPixels[i] >> 24 is non-zero exactly when the alpha byte is non-zero, so only
            // pixels that are fully transparent skip both branches.
            if (srcPixels[i] >> 24 != 0) {
                // -1 is opaque white (0xFFFFFFFF), and it ends up as white with alpha 0.
                if (srcPixels[i] == -1) {
                    // 白色像素：强制清除 alpha
                    srcPixels[i] &= 0x00FFFFFF;
                } else {
                    // 其他像素：用遮罩图的蓝色通道填充 alpha
                    srcPixels[i] &= 0x00FFFFFF;
                    // The mask's blue byte becomes the alpha, so a mask pixel 0xFF808080 gives
                    // alpha 0x80.
                    srcPixels[i] |= ((maskPixels[i]) & 255) << 24;
                }
            }
        }
        // The mask is read with the source's width and height, so it must be at least that large.
        return Image.createRGBImage(srcPixels, w, h, true);
    }

    // ---- 缓存管理 ----

    /** 清空全部图像缓存 */
    public final void clearCache() {
        imageCache.clear();
    }

    /** 释放指定 ID 列表对应的缓存图像 */
    public final void releaseIds(short[] idArr) {
        for (int i = 0; i < idArr.length; i++) {
            imageCache.remove(idArr[i]);
        }
    }

    /** 释放指定图像数组（按引用移除） */
    public final void releaseImages(Image[] images) {
        for (int i = 0; i < images.length; i++) {
            releaseImage(images[i]);
        }
    }

    /**
     * 释放单个图像（按引用移除缓存中的对应条目）。
     * 遍历缓存，找到引用相等的条目并移除。
     */
    public final void releaseImage(Image img) {
        int size = imageCache.size;
        // After each removal, size is read again and i steps back, so index i is checked again and
        // every entry holding img is removed.
        for (int i = 0; i < size; i++) {
            if (imageCache.valueAt(i) == img) {
                releaseId(imageCache.keyAt((short) i));
                size = imageCache.size;
                i--;
            }
        }
    }

    /** 按 ID 释放缓存的图像 */
    public final void releaseId(short id) {
        imageCache.remove(id);
    }

    /** 读取资源字节；读取失败时返回 null。 */
    private byte[] readFsBytes(String path) {
        try {
            String fsPath = toFsPath(path);
            return GameUtil.readResourceBytes(fsPath);
        } catch (Exception ex) {
            return null;
        }
    }

    // ---- 对外接口 ----

    /**
     * 按资源 ID 获取图像。优先查缓存；缓存未命中时加载并缓存，失败时再按普通图像重试一次（不缓存）。
     *
     * @param id 资源 ID
     * @return Image 图像对象；不存在时返回 null
     */
    public final Image getImage(short id) {
        Image img;
        if ((img = (Image) imageCache.get(id)) != null) {
            return img;
        }
        String path = findPath(paths, id);
        String altPath = findPath(altPaths, id);
        if (path == null) {
            return null;
        }
        try {
            // The result of either loader is cached under id. If loading or caching throws, a
            // plain loadImage is tried once without caching; if that throws IOException, img is
            // returned, which is null unless the first load worked.
            img = altPath == null ? loadImage(path) : loadBlendedImage(path, altPath);
            imageCache.put(id, img);
            return img;
        } catch (Exception ex) {
            try {
                return loadImage(path);
            } catch (IOException ex2) {
                return img;
            }
        }
    }

    /**
     * 读取基础资源字节与附加资源，交由 GameUtil.patchImage 合成图像。
     */
    private Image loadBlendedImage(String path, String altPath) {
        // readFsBytes gives null when the base file cannot be read; the extra file is read by its
        // stored path, without toFsPath.
        return GameUtil.patchImage(readFsBytes(path), GameUtil.readResource(altPath));
    }

    /**
     * 按资源 ID 获取原始字节数据。
     *
     * @param id 资源 ID
     * @return byte[] 资源字节，不存在时返回 null
     */
    public final byte[] getBytes(int id) throws IOException {
        String path = findPath(paths, id);
        if (path == null) {
            return null;
        }
        // Unlike getImage, this does not cache the bytes, and read errors reach the caller.
        path = toFsPath(path);
        return GameUtil.readResourceBytes(path);
    }

    /**
     * 在索引表中查找指定 ID 对应的路径（二分查找）。
     *
     * @param values 路径数组（与 ids 一一对应）
     * @param id  目标资源 ID
     * @return 对应路径字符串；未找到时返回 null
     */
    private String findPath(String[] values, int id) {
        // 二分查找
        int lo = 0;
        // Each pass checks both ends first and then halves around mid. With ids 3, 7, 9, 12 and id
        // 9, the ends miss, mid 1 holds 7, lo becomes 2, and the next pass finds 9.
        int hi = ids.length - 1;
        while (lo <= hi) {
            if (ids[lo] == id) {
                return values[lo];
            }
            if (ids[hi] == id) {
                return values[hi];
            }
            // + binds tighter than >>, so this is (lo + hi) / 2.
            int mid = lo + hi >> 1;
            if (ids[mid] == id) {
                return values[mid];
            } else if (ids[mid] > id) {
                hi = mid - 1;
            } else {
                lo = mid + 1;
            }
        }
        return null;
    }
}
