/*
 * Wraps a resource URL for an image named in the xenv-images configuration. A shared
 * XenvImageCfgMgr resolves the named constants when the class is initialised, and resolves forId
 * lookups when they are called. A key with no configured value yields null rather than an image,
 * so any constant may be null. toImage builds a new ImageIcon from the URL on every call.
 */
package oracle.retail.xenvironment.ui;

import dtv.util.FileUtils;

import java.awt.Image;
import java.net.URL;
import java.util.Objects;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;

public final class XenvImage {

    private static final org.apache.logging.log4j.Logger LOG = LogManager.getLogger();

    /**
     * Static fields initialise in textual order, so this field must come before the constants that
     * call it.
     */
    private static final XenvImageCfgMgr IMG_CFG = new XenvImageCfgMgr();

    public static final XenvImage ALERT_INACTIVE = IMG_CFG.getImage("alertbar-idle");
    public static final XenvImage ALERT_THROBBER_LEFT = IMG_CFG.getImage("alertbar-left");
    public static final XenvImage ALERT_THROBBER_RIGHT = IMG_CFG.getImage("alertbar-right");
    public static final XenvImage WATERMARK_INFO = IMG_CFG.getImage("WATERMARK_INFO");
    public static final XenvImage WATERMARK_ITEM_ALERT = IMG_CFG.getImage("WATERMARK_ITEM_ALERT");
    public static final XenvImage WATERMARK_PROMPT = IMG_CFG.getImage("WATERMARK_PROMPT");
    public static final XenvImage WATERMARK_KEYBOARD = IMG_CFG.getImage("WATERMARK_KEYBOARD");
    public static final XenvImage REG_STATUS = IMG_CFG.getImage("REG_STATUS");
    public static final XenvImage REG_STATUS_INACTIVE = IMG_CFG.getImage("REG_STATUS_INACTIVE");
    public static final XenvImage APP_ICON = IMG_CFG.getImage("APP_ICON");
    public static final XenvImage STATUS_CLOSED = IMG_CFG.getImage("STATUS_CLOSED");
    public static final XenvImage STATUS_OPEN = IMG_CFG.getImage("STATUS_OPEN");

    public static XenvImage forId(String argString) {
        return IMG_CFG.getImage(argString);
    }

    /**
     * Throws NullPointerException when the key has no configured value, because getImage then
     * returns null.
     */
    public static ImageIcon getListSelectedRowBgImageIcon() {
        return IMG_CFG.getImage("List.SelectedRow.BG.Icon").toImageIcon();
    }

    public static ImageIcon getListUnSelectedRowBgImageIcon() {
        return IMG_CFG.getImage("List.UnSelectedRow.BG.Icon").toImageIcon();
    }

    private final URL _path;

    /**
     * A null result from FileUtils.getURL throws NullPointerException here, so any constructed
     * image holds a URL.
     */
    XenvImage(String argPath) {
        _path = Objects.requireNonNull(FileUtils.getURL(argPath));
    }

    public final Image toImage() {

        return toImageIcon().getImage();
    }

    public URL toURL() {
        return _path;
    }

    private ImageIcon toImageIcon() {
        LOG.debug(() -> "Getting image icon for " + _path);
        return new ImageIcon(_path);
    }
}
