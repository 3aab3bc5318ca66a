package oracle.retail.xenvironment.ui.infostatus;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.plaf.ComponentUI;

import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.infostatus.regstat.RegStatPanel;
import oracle.retail.xenvironment.ui.menu.EnvButton;

/**
 * A component that displays a vertical column of tabs with content that shows or hides below each.
 **/
@SuppressWarnings(value={"serial"})
public class SlidingTabContainer extends JComponent implements Accessible
{
    // default generated serial id
    private static final long serialVersionUID = 1L;

    // default screen configuration used to create images
    private static final GraphicsConfiguration CONFIGURATION = GraphicsEnvironment.
            getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();

    // height of a tab header
    private static final int TAB_HEIGHT = 25;

    // gap between tabs
    private static final int TAB_GAP = 6;

    /**
     * Method will store images of the components so they
     * can be painted during the animation.
     *
     * @param argContainer a <code>SlidingTabContainer</code>; cannot be <code>null</code>.
     **/
    private static void cacheContentImages(final SlidingTabContainer argContainer)
    {
        int contentWidth = getTabWidth(argContainer);
        int contentHeight = getContentHeight(argContainer);

        final List<TabInformation> tabs = argContainer._tabs;

        // Nothing is cached until the container has a usable size; tabs then keep whatever image
        // they had.
        if (contentHeight > 0 && contentWidth > 0)
        {
            for (final TabInformation tab : tabs)
            {
                final Rectangle contentsRectangle = new Rectangle(0, 0, contentWidth, contentHeight);

                final JComponent contents = resizeComponent(tab._contents, contentsRectangle);
                final BufferedImage contentImage = createCompatibleImage(contentWidth, contentHeight);

                // Non-opaque contents would leave the image's initial pixels showing through, so
                // the container background is filled in first.
                if (!contents.isOpaque())
                {
                    paintBackgroundOnCachedImage(tab, contentsRectangle, contentImage, argContainer);
                }

                // Each content is added and validated alone so its layout uses the forced size
                // before it is snapshotted.
                argContainer.add(contents);
                argContainer.validate();

                drawComponentImage(contentImage.getGraphics(), contentsRectangle, contents, argContainer);
                // removeAll also removes the renderer pane and any live content, so only one
                // content is ever attached at a time. Callers that need the selected content
                // visible must add it back afterwards.
                argContainer.removeAll();

                tab._contentImage = contentImage;
            }
        }
    }

    /**
     * Method will clip the passed graphics object with the
     * passed shape and return the new shape.
     *
     * @param originalClip a <code>Shape</code>; may be <code>null</code>.
     * @param shape a <code>Shape</code>; cannot be <code>null</code>.
     *
     * @return a <code>Shape</code>; never <code>null</code>.
     */
    private static Shape checkClip(final Shape originalClip, final Shape shape)
    {
        // A null clip means unclipped, so the shape alone is the clip.
        if (originalClip == null)
        {
            return shape;
        }

        final Rectangle shapeBounds = shape.getBounds();
        final Rectangle originalBounds = originalClip.getBounds();

        // Compares bounding boxes only, which is cheap; when the shape fits inside the old clip,
        // no Area intersection is needed.
        if (isContained(originalBounds, shapeBounds))
        {
            return shape;
        }

        final Area area = new Area(shape);
        area.intersect(new Area(originalClip));
        return area;
    }

    /**
     * Method will release the images from memory so that
     * repaints of the screen will not use cached images.
     *
     * @param argContainer a <code>SlidingTabContainer</code>; cannot be <code>null</code>.
     **/
    private static void clearContentImageCaches(final SlidingTabContainer argContainer)
    {
        for (final TabInformation tab : argContainer._tabs)
        {
            tab._contentImage = null;
        }
    }

    /**
     * Create a {@link BufferedImage} compatible with the default screen configuration.
     *
     * @param argWidth where <code>(argWidth > 0)</code>.
     * @param argHeight where <code>(argHeight > 0)</code>.
     *
     * @return a <code>BufferedImage</code>; never <code>null</code>.
     */
    private static BufferedImage createCompatibleImage(final int argWidth, final int argHeight)
    {
        return CONFIGURATION.createCompatibleImage(argWidth, argHeight);
    }

    /**
     * Method will create a translucent image for rendering.
     *
     * @param argWidth a <code>int</code>.
     * @param argHeight a <code>int</code>.
     *
     * @return a <code>BufferedImage</code>; cannot be <code>null</code>.
     */
    private static BufferedImage createTranslucentCompatibleImage(final int argWidth, final int argHeight)
    {
        final BufferedImage image = CONFIGURATION.createCompatibleImage(argWidth, argHeight, Transparency.TRANSLUCENT);

        final Graphics2D g2 = image.createGraphics();
        // Clear composite sets every pixel fully transparent, so untouched areas show what is
        // painted under the image.
        g2.setComposite(AlphaComposite.Clear);
        g2.fillRect(0, 0, argWidth, argHeight);
        return image;
    }

    /**
     * Method will determine the height of the content displayed in a tab.
     *
     * @param argTab a <code>TabInformation</code>; cannot be <code>null</code>.
     * @param argContainer a <code>SlidingTabContainer</code>; cannot be <code>null</code>.
     *
     * @return an <code>int</code>.
     */
    private static int determineContentHeightForTab(final TabInformation argTab, final SlidingTabContainer argContainer)
    {
        final int height = argContainer.getHeight();
        final Insets insets = argContainer.getInsets();

        final int tabIndex = argTab.getIndex();

        if (tabIndex == argContainer.getTabCount() - 1)
        {
            // Last tab: its content runs to the bottom, minus the 3-pixel margin matching the top
            // one. Example: height 300, header at 272, gives 300 - 3 - 272 - 25 = 0 when another
            // tab is selected.
            return height - 3 - argTab._currentRectangle.y - TAB_HEIGHT - insets.bottom;
        }
        else
        {
            final List<TabInformation> tabs = argContainer._tabs;
            final TabInformation nextTab = tabs.get(tabIndex + 1);

            // Other tabs: the space between this header's bottom and the next header, less the
            // gap. Example: header at 3, next at 241, gives 241 - 6 - 3 - 25 = 207. Mid-slide this
            // is between 0 and the full content height.
            return nextTab._currentRectangle.y - TAB_GAP - argTab._currentRectangle.y - TAB_HEIGHT;
        }
    }

    /**
     * Method uses a {@link CellRendererPane} to paint the component's image.
     *
     * @param argGraphics graphics object you're going to paint into.
     * @param argRectangle location and size of the image relative to the parent.
     * @param argComponent component whose image you want an image for.
     * @param argParent parent container you're going to draw in.
     */
    private static void drawComponentImage(final Graphics argGraphics, final Rectangle argRectangle,
            final JComponent argComponent, final Container argParent)
    {
        // lay out the component before painting it
        if (argComponent.getLayout() != null && argComponent.getComponentCount() > 0)
        {
            // Laid out directly because the component may be off-screen, where no normal
            // validation pass reaches it.
            argComponent.getLayout().layoutContainer(argComponent);
        }

        getCellRendererPane(argComponent, argParent).paintComponent(argGraphics, argComponent, argParent, argRectangle);
    }

    /**
     * Method will draw the passed <i>text</i> in the specified <i>argRectangle</i> and <i>graphics</i> object.
     *
     * @param text a <code>String</code>.
     * @param argRectangle a <code>Rectangle2D</code>; cannot be <code>null</code>.
     * @param argGraphics a <code>Graphics2D</code>; cannot be <code>null</code>.
     * @param argFont a <code>Font</code>; cannot be <code>null</code>.
     */
    private static void drawTextInRectangle(final String text, final Rectangle2D argRectangle,
            final Graphics2D argGraphics, final Font argFont)
    {
        final FontRenderContext frc = argGraphics.getFontRenderContext();
        // Measures with the font already set on the graphics, which is also the font drawString
        // uses.
        final Rectangle2D bounds = argGraphics.getFont().getStringBounds(text, frc);
        final LineMetrics metrics = argGraphics.getFont().getLineMetrics(text, frc);

        // Find out how much space the String will take.
        final float width = (float)bounds.getWidth();
        final float lineheight = metrics.getHeight();
        final float ascent = metrics.getAscent();

        final float x = (float)(argRectangle.getX() + (argRectangle.getWidth() - width) / 2D);
        // Baseline is the rectangle's top, plus half the free vertical space, plus the ascent.
        // Example: height 25, line height 15, ascent 12 gives y = top + 17.
        final float y = (float)(argRectangle.getY() + (argRectangle.getHeight() - lineheight) / 2D + ascent);

        // Draw the String in center of defined rectangle.
        argGraphics.drawString(text, x, y);
    }

    /**
     * Method determines the container in which a component will reside.
     *
     * @param argComponent a {@link JComponent}; cannot be <code>null</code>.
     * @param argParent a {@link Container}; cannot be <code>null</code>.
     *
     * @return a {@link CellRendererPane}; never <code>null</code>.
     */
    private static CellRendererPane getCellRendererPane(final Component argComponent, final Container argParent)
    {
        // A component already inside a CellRendererPane reuses it; the pane is re-added when
        // removeAll has detached it from the parent.
        Container shell = argComponent.getParent();
        if (shell instanceof CellRendererPane)
        {
            if (shell.getParent() != argParent)
            {
                argParent.add(shell);
            }
        }
        else
        {
            // lazily create a pane for rendering
            shell = new CellRendererPane();
            // Adding to the new pane takes the component out of any container it was in, as AWT
            // allows only one parent.
            shell.add(argComponent);
            argParent.add(shell);
        }
        return (CellRendererPane)shell;
    }

    /**
     * Method will determine the content height.
     *
     * @param argContainer a <code>SlidingTabContainer</code>; cannot be <code>null</code>.
     *
     * @return an <code>int</code>.
     */
    private static int getContentHeight(final SlidingTabContainer argContainer)
    {
        final Insets insets = argContainer.getInsets();
        // Only one tab shows content at a time, so it gets all the height left after every header
        // and gap. Example: height 300, 3 tabs, no insets, gives 300 - 31 * 3 = 207. This is zero
        // or negative when the container is small; callers check for that.
        return argContainer.getHeight() - (TAB_HEIGHT + TAB_GAP) * argContainer.getTabCount() - insets.bottom
                - insets.top;
    }

    /**
     * Method will determine the tab width.
     *
     * @param argContainer a <code>SlidingTabContainer</code>; cannot be <code>null</code>.
     *
     * @return an <code>int</code>.
     */
    private static int getTabWidth(final SlidingTabContainer argContainer)
    {
        final Insets insets = argContainer.getInsets();
        // Leaves 3 pixels on each side, matching the x offset of the headers. Example: width 300
        // gives 294.
        return argContainer.getWidth() - TAB_GAP - insets.left - insets.right;
    }

    /**
     * Method determines whether the <code>Rectangle</code> is completely contained in the
     * specified <code>Rectangle</code>.
     *
     * @param originalBounds a <code>Rectangle</code>; cannot be <code>null</code>.
     * @param shapeBounds a <code>Rectangle</code>; cannot be <code>null</code>.
     *
     * @return a <code>boolean</code>.
     */
    private static boolean isContained(final Rectangle originalBounds, final Rectangle shapeBounds)
    {
        return shapeBounds.x >= originalBounds.x&& shapeBounds.y >= originalBounds.y
                && (shapeBounds.x + shapeBounds.width) <= (originalBounds.x + originalBounds.width)
                && (shapeBounds.y + shapeBounds.height) <= (originalBounds.y + originalBounds.height);
    }

    /**
     * Method will fill the area in the passed <i>contentImage</i> with the same color as the background of the
     * specified <i>argContainer</i>.
     *
     * @param argTab a <code>TabInformation</code>; cannot be <code>null</code>.
     * @param argRectangle a <code>Rectangle</code>; cannot be <code>null</code>.
     * @param contentImage a <code>BufferedImage</code>; cannot be <code>null</code>.
     * @param argContainer a <code>SlidingTabContainer</code>; cannot be <code>null</code>.
     */
    private static void paintBackgroundOnCachedImage(final TabInformation argTab, final Rectangle argRectangle,
            final BufferedImage contentImage, final SlidingTabContainer argContainer)
    {
        final Graphics2D g2 = (Graphics2D)contentImage.getGraphics();
        g2.setColor(argContainer.getBackground());
        g2.fillRect(0, 0, contentImage.getWidth(), contentImage.getHeight());
    }

    /**
     * Method will set the size of the passed <i>argComponent</i> using the passed <i>argRectangle</i>'s attributes.
     *
     * @param argComponent a <code>JComponent</code>; cannot be <code>null</code>.
     * @param argRectangle a <code>Rectangle</code>; cannot be <code>null</code>.
     *
     * @return a <code>JComponent</code>; never <code>null</code>.
     */
    private static JComponent resizeComponent(final JComponent argComponent, final Rectangle argRectangle)
    {
        final Dimension dimension = new Dimension(argRectangle.width, argRectangle.height);
        // Minimum, preferred and maximum are all pinned so layout managers keep the exact size.
        argComponent.setSize(dimension);
        argComponent.setMinimumSize(dimension);
        argComponent.setPreferredSize(dimension);
        argComponent.setMaximumSize(dimension);
        return argComponent;
    }

    /** UI delegate responsible for look-n-feel and behavior of this component. */
    private final SlidingTabContainerUI _ui = new SlidingTabContainerUI();

    /** component that does all the drawing of the tab itself - a "cheap" component */
    private final TabRenderer _tabRenderer = new TabRenderer(this);

    private final List<TabListener> _tabListeners = new ArrayList<TabListener>();

    /** list of information about all the tabs */
    private final List<TabInformation> _tabs = new ArrayList<TabInformation>();

    /** reference to the actively selected tab (used for quick access to the actively selected data and ui attributes) */
    private TabInformation _selectedTab = null;

    /** index of the selected tab */
    private int _selectedIndex = 0;

    /**
     * Constructs a <code>SlidingTabContainer</code>.
     */
    public SlidingTabContainer()
    {
        setOpaque(true);
        setPreferredSize(new Dimension(300, 300));
        // Installs the UI delegate, which registers the mouse, selection and resize listeners.
        setUI(_ui);
        // Focus traversal inside the container is limited to the component types accepted by the
        // policy.
        setFocusTraversalPolicyProvider(true);
        setFocusTraversalPolicy(new SlidingTabContainerFocusTraversalPolicy());
    }

    /**
     * Method will add a tab to the container.
     *
     * @param argText a <code>String</code>; cannot be <code>null</code>.
     * @param argContents a <code>JComponent</code>; cannot be <code>null</code>.
     */
    public void addTab(final String argText, final JComponent argContents)
    {
        final TabInformation tab = new TabInformation(this, argText, argContents);
        _tabs.add(tab);

        // setup the first tab as the selected tab
        if (_tabs.size() == 1)
        {
            _selectedIndex = 0;
            _selectedTab = tab;
            getAccessibleContext().setAccessibleName(argText);
        }
    }

    /**
     * Returns an accessible version of this container.
     *
     * @return an accessible version of this container.
     */
    @Override
    public AccessibleContext getAccessibleContext()
    {
        if (accessibleContext == null)
        {
            accessibleContext = new AccessibleSlidingTabContainer();
        }
        return accessibleContext;
    }

    /**
     * {@inheritDoc} and fires off <i>bounds</i> property changes when they change.
     * @see SlidingTabContainer#addPropertyChangeListener(String, PropertyChangeListener)
     */
    @Override
    public void setBounds(final int argX, final int argY, final int argWidth, final int argHeight)
    {
        final Rectangle oldBounds = getBounds();
        super.setBounds(argX, argY, argWidth, argHeight);

        // notify listeners that the bounds changed
        if (oldBounds.x != argX || oldBounds.y != argY || oldBounds.width != argWidth || oldBounds.height != argHeight)
        {
            // A null old value never equals the new one, so the event always fires once the bounds
            // really change. ResizeListener reacts to it.
            firePropertyChange("bounds", null, getBounds());
        }
    }

    /**
     * Method will get the selected index.
     *
     * @return an <code>int</code>.
     */
    protected int getSelectedIndex()
        {
            return _selectedIndex;
        }

    /**
     * Method will set the selected index.
     *
     * @param argSelectedIndex an <code>int</code>.
     */
    protected void setSelectedIndex(final int argSelectedIndex)
    {
        if (_selectedIndex != argSelectedIndex)
        {
            int selectedIndex = argSelectedIndex;

            // selection was cleared, fall back to the first index
            if (selectedIndex == -1)
            {
                selectedIndex = 0;
            }

            _selectedIndex = selectedIndex;

            // With no tabs only the index is stored; the accessible name and listeners are left
            // alone.
            if (!_tabs.isEmpty())
            {
                _selectedTab = _tabs.get(selectedIndex);

                final String name;

                if (_selectedTab == null)
                {
                    name = "";
                }
                else
                {
                    name = _selectedTab._text;
                }

                getAccessibleContext().setAccessibleName(name);

                // Each listener gets its own event; the UI's listener starts the slide animation.
                for (final TabListener listener : _tabListeners)
                {
                    listener.tabChanged(new SelectionChangedEvent(this));
                }
            }
        }
    }

    /**
     * Method will get the tab that the mouse is over.
     *
     * @return a <code>TabInformation</code>.
     */
    private TabInformation getTabContainingMouse()
    {
        // Uses the pointer's current position, which is null when it is outside or the container
        // is not showing. Only header rectangles are tested, so clicks on content never change
        // selection.
        final Point mousePoint = getMousePosition();
        if (mousePoint != null)
        {
            for (final TabInformation tabInformation : _tabs)
            {
                if (tabInformation._currentRectangle.contains(mousePoint))
                {
                    return tabInformation;
                }
            }
        }

        return null;
    }

    /**
     * Method will get the tab count.
     *
     * @return an <code>int</code>.
     */
    private int getTabCount()
    {
        return _tabs.size();
    }

    /**
     * Method sets up the tab renderer.
     *
     * @param argTab a <code>TabInformation</code>; cannot be <code>null</code>.
     * @param tabRectangle a <code>Rectangle</code>; cannot be <code>null</code>.
     *
     * @return a <code>JComponent</code>; never <code>null</code>.
     */
    private JComponent getTabRendererComponent(final TabInformation argTab, final Rectangle tabRectangle)
    {
        final int tabIndex = argTab.getIndex();
        final boolean isSelected = _selectedIndex == tabIndex;
        // A single renderer is reconfigured for each tab before it is stamped, so it holds only
        // the last tab painted.
        _tabRenderer.setTabAttributes(new TabAttributes(this, tabIndex, argTab._text, isSelected));
        return _tabRenderer;
    }

    /**
     * Provides accessibility support for the <code>SlidingTabContainer</code>.
     */
    protected class AccessibleSlidingTabContainer extends AccessibleJComponent
    {
        // default generated serial id
        private static final long serialVersionUID = -3403166472858331487L;

        /**
         * Constructs a new <code>AccessibleSlidingTabContainer</code> object.
         */
        protected AccessibleSlidingTabContainer()
        {
            super();
        }
    }

    /**
     * Animator that handles the animation effect between tab slides.
     *
     **/
    private static final class Animator
    {
        private static final int DURATION = 1000;

        // used to provide control over execution
        private final Timer _timer;

        // The "targets" are, effectively, the listeners who are affected by the animation. When the Animator interval has fired, the targets are
        // called so that they can respond appropriately
        private final List<TimingTarget> _targets = new ArrayList<TimingTarget>();

        // The time when the animation starts running.
        private long _startTime;

        // The start time of the current animation cycle.
        private long _currentStartTime;

        // set to true when elapsed time is beyond duration
        private boolean _timeToStop;

        // set once the targets have been told the animation began
        private boolean _hasBegun;

        // true while the animation runs
        private boolean _running;

        private boolean _isForward = true;

        /**
         * Creates an animator that fires every 20 milliseconds.
         */
        private Animator()
        {
            // Initial delay 0 fires the first tick as soon as the timer starts, then one every 20
            // ms, about 50 frames over the 1000 ms DURATION.
            _timer = new Timer(20, e -> timingEvent(getTimingFraction()));
            _timer.setInitialDelay(0);
        }

        /**
         * Used to add a components that need to respond to animation events.
         * @param target Component to be added.
         */
        private void addTarget(final TimingTarget target)
        {
            // null and duplicate targets are ignored, so each target is notified once per event.
            if (target == null)
            {
                return;
            }
            synchronized (_targets)
            {
                if (!_targets.contains(target))
                {
                    _targets.add(target);
                }
            }
        }

        /**
         * Get the time elapsed since the start of the current cycle of the animation, in milliseconds.
         */
        private long getCycleElapsedTime(final long currTime)
        {
            return currTime - _currentStartTime;
        }

        /**
         * Calculate the timing fraction at a given point in time and scale it to this interpolator.
         *
         * @return The current time fraction.
         */
        private float getTimingFraction()
        {
            // Milliseconds from nanoTime, the same clock start() uses; it does not jump with
            // wall-clock changes.
            final long currTime = System.nanoTime() / 1000000;

            final long cycleElapsedTime = getCycleElapsedTime(currTime);
            final long totalElapsedTime = getTotalElapsedTime(currTime);

            // Get the fraction of timing cycle completed thus far
            double currentCycle = totalElapsedTime / (double)DURATION;
            float fraction;

            // begin() is sent from the first tick rather than from start(), immediately before the
            // first timingEvent.
            if (!_hasBegun)
            {
                // inform the targets the animation has begun
                synchronized (_targets)
                {
                    for (final TimingTarget target : _targets)
                    {
                        target.begin();
                    }
                }
                _hasBegun = true;
            }

            // the animation has run its full duration
            if (currentCycle >= 1.0f)
            {
                _timeToStop = true;

                if (!_isForward)
                {
                    return 0f;
                }

                return 1.0f;
            }
            else if (cycleElapsedTime > DURATION)
            {
                // more than one cycle has elapsed; deal with the last cycle only
                long actualCycleTime = cycleElapsedTime % DURATION;
                fraction = actualCycleTime / (float)DURATION;
                _currentStartTime = currTime - actualCycleTime;

                // interpolated direction
                long interpol = (int)(cycleElapsedTime / DURATION) % 2;

                if (interpol > 0)
                {
                    _isForward = !_isForward;
                }

                if (!_isForward)
                {
                    fraction = 1f - fraction;
                }
            }
            else
            {
                // Cycle is not yet finished; just set the fraction
                fraction = cycleElapsedTime / (float)DURATION;

                if (!_isForward)
                {
                    fraction = 1f - fraction;
                }

                // clamp the fraction
                if (fraction < 0.0f)
                {
                    fraction = 0.0f;
                }
                else if (fraction > 1.0f)
                {
                    fraction = 1.0f;
                }
            }

            // Eases the linear fraction t as 5t² up to t = 0.2, then as 0.2 + (t - 0.2)(2 - (t -
            // 0.2)/0.8). Both pieces give 0.2 with slope 2 at t = 0.2, and the second reaches 1.0
            // with slope 0 at t = 1, so the slide speeds up and then coasts to a stop. Example: t
            // = 0.1 gives 0.05 and t = 0.6 gives 0.8.
            float runRate = 2.0000002F;
            float decelerationStart = 0.2f;
            if (fraction < decelerationStart)
            {
                // acceleration
                float averageRunRate = runRate * (fraction / decelerationStart) / 2.0f;
                fraction *= averageRunRate;
            }
            else if (fraction > decelerationStart)
            {
                // deceleration
                float tdec = fraction - decelerationStart;
                float pdec = tdec / 0.8F;
                fraction = runRate * (0.099999964F + tdec * (2f - pdec) / 2.0f);
            }
            else
            {
                // at speed
                fraction = runRate * (fraction - 0.1F);
            }

            // runRate is a hair above 2, so float rounding near t = 1 can land just outside 0..1;
            // this clamp keeps the result in range.
            if (fraction < 0.0f)
            {
                return 0.0f;
            }
            else if (fraction > 1.0f)
            {
                return 1.0f;
            }

            return fraction;
        }

        /**
         * Get the total time elapsed since the animation started.
         *
         * @return Amount of time that has elapsed, in milliseconds.
         */
        private long getTotalElapsedTime(final long currTime)
        {
            return currTime - _startTime;
        }

        /**
         * Remove component from notifications for animation.
         * @param target Component to be removed.
         */
        private void removeTarget(final TimingTarget target)
        {
            synchronized (_targets)
            {
                _targets.remove(target);
            }
        }

        /**
         * Used to signal the beginning of the animation.
         */
        private void start()
        {
            // A second start() while running throws IllegalStateException.
            throwExceptionIfRunning();
            _hasBegun = false;
            _running = true;
            _startTime = System.nanoTime() / 1000000;
            // correct the start time based on the direction of the animation
            if (!_isForward)
            {
                _startTime -= DURATION;
            }
            _currentStartTime = _startTime;
            _timer.start();
        }

        /**
         * Signals the end of the animation.
         */
        private void stop()
        {
            // Targets get end() only after the timer has stopped, so no later timingEvent follows
            // it.
            _timer.stop();
            synchronized (_targets)
            {
                for (final TimingTarget target : _targets)
                {
                    target.end();
                }
            }
            // Cleared so the next start() does not end on its first tick.
            _timeToStop = false;
            _running = false;
        }

        /**
         * Method will throw an {@link IllegalStateException} if running.
         */
        private void throwExceptionIfRunning()
        {
            if (_running)
            {
                throw new IllegalStateException();
            }
        }

        /**
         * Method will inform targets when an animation event has occurred.
         *
         * @param fraction a <code>float</code>.
         */
        private void timingEvent(final float fraction)
        {
            synchronized (_targets)
            {
                for (final TimingTarget target : _targets)
                {
                    target.timingEvent(fraction);
                }
            }
            if (_timeToStop)
            {
                stop();
            }
        }
    }

    /**
     * Paints a vertical gradient between two colors.
     *
     **/
    private static final class GradientPalettePainter
    {
        private final Color _paletteStartColor;
        private final Color _paletteEndColor;
        private BufferedImage _image;

        /**
         * Construct a painter for a specific palette.
         *
         * @param start Color at the start of the palette.
         * @param end Color at the end of the palette.
         */
        private GradientPalettePainter(final Color start, final Color end)
        {
            this._paletteStartColor = start;
            this._paletteEndColor = end;
        }

        /**
         * Method will paint the background of this tab.
         *
         * @param g2 a <code>Graphics2D</code>; cannot be <code>null</code>.
         * @param argBounds a <code>Rectangle</code>; cannot be <code>null</code>.
         */
        private void paint(final Graphics2D g2, final Rectangle argBounds)
        {
            if (argBounds.width <= 0 || argBounds.height <= 0)
            {
                return;
            }

            // paint the gradient into a one-pixel-wide image of the needed height
            if (_image == null || _image.getHeight() != argBounds.height)
            {
                // paint a tiny picture of the color palette
                _image = createCompatibleImage(1, argBounds.height);
                final Graphics2D gPixel = (Graphics2D)_image.getGraphics();
                gPixel.setPaint(new GradientPaint(0.0F, 0.0F, _paletteStartColor, 0.0F, argBounds.height,
                        _paletteEndColor));
                gPixel.fillRect(0, 0, 1, argBounds.height);
                gPixel.dispose();
            }

            // stretch the one-pixel-wide image over the bounds
            g2.drawImage(_image, argBounds.x, argBounds.y, argBounds.width, argBounds.height, null);
        }
    }

    /**
     * Listens to mouse actions on a {@link SlidingTabContainer}.
     *
     **/
    private static final class MouseMonitor extends MouseAdapter
    {
        private final SlidingTabContainerUI _ui;

        /**
         * Method will construct a {@link MouseMonitor}.
         *
         * @param ui a <code>SlidingTabContainerUI</code>; cannot be <code>null</code>.
         */
        private MouseMonitor(final SlidingTabContainerUI ui)
        {
            _ui = ui;
        }

        /**
         * {@inheritDoc}.
         * @see MouseListener#mouseClicked(MouseEvent)
         */
        @Override
        public void mouseClicked(final MouseEvent argEvent)
        {
            // cast the component
            final SlidingTabContainer container = (SlidingTabContainer)argEvent.getSource();

            if (container.isEnabled())
            {
                final TabInformation clickedTab = container.getTabContainingMouse();
                if (clickedTab != null)
                {
                    final int clickedIndex = clickedTab.getIndex();

                    // Clicking the already selected tab advances to the next, wrapping from the
                    // last to the first. Example: with 3 tabs, clicking selected tab 2 selects tab
                    // 0.
                    if (clickedIndex == container.getSelectedIndex())
                    {
                        final int lastIndex = container.getTabCount() - 1;
                        container.setSelectedIndex(clickedIndex == lastIndex ? 0 : clickedIndex + 1);
                    }
                    else
                    {
                        container.setSelectedIndex(clickedIndex);
                    }
                }
            }
            // regardless, request focus
            container.requestFocus();
        }

        /**
         * {@inheritDoc}.
         * @see MouseListener#mouseExited(MouseEvent)
         */
        @Override
        public void mouseExited(final MouseEvent e)
        {
            // Rectangles move during a slide, so hover repaints are skipped.
            if (_ui.getAnimator()._running)
            {
                return;
            }

            // repaint the old tab as rolled off
            final SlidingTabContainer container = (SlidingTabContainer)e.getSource();

            // clear old
            if (_ui._previousMouseOverTab != null)
            {
                container.repaint(_ui._previousMouseOverTab._currentRectangle);
            }
        }

        /**
         * {@inheritDoc}.
         * @see MouseMotionListener#mouseMoved(MouseEvent)
         */
        @Override
        public void mouseMoved(final MouseEvent e)
        {
            final SlidingTabContainer container = (SlidingTabContainer)e.getSource();

            // create some direct reference for performance
            final List<TabInformation> tabs = container._tabs;

            final Point mousePoint = container.getMousePosition();
            TabInformation mouseOverTab = null;

            // Nothing is repainted when the pointer position is unavailable.
            if (mousePoint == null)
            {
                return;
            }

            for (final TabInformation tabInformation : tabs)
            {
                if (tabInformation._currentRectangle.contains(mousePoint))
                {
                    mouseOverTab = tabInformation;
                    break;
                }
            }

            // clear old
            if (_ui._previousMouseOverTab != null)
            {
                container.repaint(_ui._previousMouseOverTab._currentRectangle);
            }

            if (mouseOverTab != null)
            {
                container.repaint(mouseOverTab._currentRectangle);
                _ui._previousMouseOverTab = mouseOverTab;
            }
        }
    }

    /**
     * Listens when {@link SlidingTabContainer} resizes occur.
     *
     **/
    private static final class ResizeListener implements PropertyChangeListener
    {
        private final SlidingTabContainer _container;
        private final SlidingTabContainerUI _ui;

        /**
         * Method will construct a {@link ResizeListener}.
         *
         * @param argUi a <code>SlidingTabContainerUI</code>; cannot be <code>null</code>.
         * @param argContainer a <code>SlidingTabContainer</code>; cannot be <code>null</code>.
         */
        private ResizeListener(final SlidingTabContainerUI argUi, final SlidingTabContainer argContainer)
        {
            _ui = argUi;
            _container = argContainer;
        }

        /**
         * {@inheritDoc}.
         * @see PropertyChangeListener#propertyChange(PropertyChangeEvent)
         */
        @Override
        public void propertyChange(final PropertyChangeEvent evt)
        {
            // Any bounds or border change redoes the layout, caches and content placement.
            _ui.resizeContainer(_container);
        }
    }

    /**
     * Event fired when the tab selection changes.
     *
     **/
    private static final class SelectionChangedEvent
    {
        private final SlidingTabContainer _source;

        /**
         * Construct a selection changed event for a specific {@link SlidingTabContainer}.
         *
         * @param source Container whose tab selection changed.
         */
        private SelectionChangedEvent(final SlidingTabContainer source)
        {
            this._source = source;
        }
    }

    /**
     * Method traverses components within the <code>SlidingTabContainer</code>.
     *
     **/
    private static class SlidingTabContainerFocusTraversalPolicy extends ContainerOrderFocusTraversalPolicy
    {
        // default generated serial id
        private static final long serialVersionUID = 1L;

        /**
         * {@inheritDoc}.
         * @see ContainerOrderFocusTraversalPolicy#accept(java.awt.Component)
         */
        @Override
        protected boolean accept(final Component aComponent)
        {
            return super.accept(aComponent) && isTraversible(aComponent);
        }

        /**
         * Method will determine whether the specified {@link Component} can be traversed.
         *
         * @param c a <code>Component</code>; cannot be <code>null</code>.
         *
         * @return a <code>boolean</code>.
         */
        private boolean isTraversible(final Component c)
        {
            // Only these types take focus inside the container; other focusable components are
            // skipped.
            return c instanceof RegStatPanel || c instanceof EnvButton || c instanceof JEditorPane
                    || c instanceof JTextArea;
        }
    }

    /**
     * Controller for the look and feel of a {@link SlidingTabContainer}.
     *
     **/
    private static final class SlidingTabContainerUI extends ComponentUI
    {
        /**
         * -1 means nothing has been painted yet, which forces current rectangles to be reset to
         * their targets.
         */
        private int _previousPaintWidth = -1;
        private int _previousPaintHeight = -1;
        private boolean _addContent = true;
        private Animator _animator;
        /**
         * 1.0 means the tabs sit at their targets; TimingTarget updates it on each tick.
         */
        private float _animationFraction = 1.0f;
        private TabInformation _previousMouseOverTab;

        // direct references
        private final TimingTarget _TimingTarget = new TimingTarget(this);
        private final MouseMonitor _mouseListener = new MouseMonitor(this);
        private final TabListener _selectionListener = new TabListener(this);
        private ResizeListener _resizingListener;

        // background image
        private BufferedImage _backgroundImage;

        /**
         * {@inheritDoc}
         * @see ComponentUI#installUI(JComponent)
         */
        @Override
        public void installUI(final JComponent c)
        {
            // cast the component
            final SlidingTabContainer container = (SlidingTabContainer)c;
            _resizingListener = new ResizeListener(this, container);
            // Must be set before the animator runs, since begin() and end() use this container.
            _TimingTarget._container = container;
            container.addMouseListener(_mouseListener);
            container.addMouseMotionListener(_mouseListener);
            container._tabListeners.add(_selectionListener);
            container.addPropertyChangeListener("bounds", _resizingListener);
            container.addPropertyChangeListener("border", _resizingListener);
            getAnimator().addTarget(_TimingTarget);
            resizeContainer(container);
        }

        /**
         * {@inheritDoc}
         * @see ComponentUI#paint(Graphics, JComponent)
         */
        @Override
        public void paint(final Graphics g, final JComponent c)
        {
            // cast the component
            final SlidingTabContainer container = (SlidingTabContainer)c;

            final int width = container.getWidth();
            final int height = container.getHeight();

            // using the SlidingTabContainer here to ensure consistency throughout the paint method
            final List<TabInformation> tabs = container._tabs;

            final int tabHeight = TAB_HEIGHT;

            final BufferedImage finalImage = createTranslucentCompatibleImage(width, height);
            final BufferedImage backgroundImage = createTranslucentCompatibleImage(width, height);

            final int backX = container.getInsets().left;
            final int backY = container.getInsets().top;
            final int backWidth = width - container.getInsets().left - container.getInsets().right;
            final int backHeight = height - container.getInsets().top - container.getInsets().bottom;

            // gradient background
            paintBackground(backgroundImage.createGraphics(), new Rectangle(backX, backY, backWidth, backHeight));

            final Graphics2D g2 = (Graphics2D)finalImage.getGraphics();

            // remember the original clip; it may be null
            final Shape originalClip = g2.getClip();

            final int contentWidth = getTabWidth(container);
            final int contentHeight = getContentHeight(container);
            boolean ableToDraw;

            // Draw all the tabs first, then their contents
            ableToDraw = true;

            for (final TabInformation tab : tabs)
            {
                // Draw each tab, calculating the proper Y location and height
                final int y;
                if (tab._currentRectangle == null || tab._startRectangle == null || tab._targetRectangle == null)
                {
                    // One call lays out every tab, so later tabs in this loop already have
                    // rectangles.
                    determineInitialTabTargetRectangle(container);
                }
                if (tab._startRectangle != null && tab._targetRectangle != null)
                {
                    // Y part of the rectangle must be calculated, then
                    y = tab._startRectangle.y
                            + (int)((tab._targetRectangle.y - tab._startRectangle.y) * _animationFraction);
                    tab._currentRectangle.y = y;
                    JComponent component = container.getTabRendererComponent(tab, tab._currentRectangle);
                    component = resizeComponent(component, tab._currentRectangle);
                    drawComponentImage(g2, tab._currentRectangle, component, container);
                }
                else
                {
                    ableToDraw = false;
                }
            }

            // only draw the contents once every tab has its rectangles
            if (ableToDraw)
            {
                // immediately after the tab we should do the content of the tab
                for (final TabInformation tab : tabs)
                {
                    // visible height of this tab's content
                    final int displayHeight = determineContentHeightForTab(tab, container);

                    final int x = tab._currentRectangle.x;
                    final int y = tab._currentRectangle.y + TAB_HEIGHT;

                    Rectangle contentsRectangle = new Rectangle(x, y, contentWidth, displayHeight);
                    Rectangle rectangle = new Rectangle(x, y, contentWidth, contentHeight);
                    final JComponent contents = resizeComponent(tab._contents, rectangle);
                    // The clip is this tab's visible height (space down to the next header), not
                    // the full content height. As the headers move, the snapshot is revealed or
                    // hidden, which produces the sliding effect.
                    g2.setClip(checkClip(originalClip, contentsRectangle));

                    // While animating, the live contents are not children, so the cached snapshot
                    // stands in for them. At rest the selected content is a real child painted by
                    // Swing after this UI, so only the background behind non-opaque contents is
                    // filled here.
                    if (getAnimator()._running)
                    {
                        // while animating, draw the cached tab content image
                        g2.drawImage(tab._contentImage, x, y, null);
                    }
                    else
                    {
                        // when not animating, paint the background of the content only
                        if (!contents.isOpaque())
                        {
                            g2.setColor(container.getBackground());
                            g2.fillRect(x, y, contentWidth, contentHeight);
                        }
                    }
                    // reset the clip to the width and height
                    g2.setClip(checkClip(originalClip, new Rectangle(x, y, width, height)));
                }
            }

            // draw the background behind the tabs and then the animation work
            g.drawImage(backgroundImage, 0, 0, null);

            // now paint the final image on the graphics
            g.drawImage(finalImage, 0, 0, null);

            // keep the old width and heights for performance during paints
            _previousPaintWidth = width;
            _previousPaintHeight = height;
        }

        /**
         * {@inheritDoc}
         * @see ComponentUI#uninstallUI(JComponent)
         */
        @Override
        public void uninstallUI(final JComponent c)
        {
            // cast the component
            final SlidingTabContainer container = (SlidingTabContainer)c;

            if (getAnimator()._running)
            {
                getAnimator().stop();
            }
            // The animation is stopped first so end() still reaches this target. Dropping the
            // animator makes a later install create a fresh one.
            getAnimator().removeTarget(_TimingTarget);
            _animator = null;
            container.removeMouseListener(_mouseListener);
            container.removeMouseMotionListener(_mouseListener);
            container._tabListeners.remove(_selectionListener);
            container.removePropertyChangeListener("bounds", _resizingListener);
            container.removePropertyChangeListener("border", _resizingListener);

            // clean-up all the images shared between all contents, tabs caches
            for (final TabInformation tab : container._tabs)
            {
                tab.releaseContentImage();
            }

            // remove any content added to the container
            container.removeAll();
        }

        /**
         * Method will determine the initial tab target rectangle.
         *
         * @param container a <code>SlidingTabContainer</code>; cannot be <code>null</code>.
         */
        private void determineInitialTabTargetRectangle(final SlidingTabContainer container)
        {
            final int width = container.getWidth();
            final int height = container.getHeight();
            final int selectedIndex = container.getSelectedIndex();
            final Insets insets = container.getInsets();

            final List<TabInformation> tabs = container._tabs;
            // Layout: 3-pixel margin inside the insets, each header 25 high, the selected tab
            // followed by the whole content height, then a 6-pixel gap. Example: height 300, no
            // insets, 3 tabs, first selected: content height 207, headers at y = 3, 241 and 272.
            // The last header ends at 297, leaving the same 3 pixels at the bottom.
            int x = 3 + insets.left;
            int y = 3 + insets.top;
            int contentWidth = getTabWidth(container);
            int contentHeight = getContentHeight(container);

            if (contentWidth > 0 && contentHeight > 0)
            {
                final int tabWidth = getTabWidth(container);

                for (final TabInformation tab : tabs)
                {
                    // Create the tab rectangle now
                    final Rectangle targetRectangle = new Rectangle(x, y, tabWidth, TAB_HEIGHT);
                    tab._targetRectangle = targetRectangle;

                    // After storing the target, if there's no real rectangle yet or the size changed,
                    // start from the target
                    if (tab._currentRectangle == null || _previousPaintWidth != width
                            || _previousPaintHeight != height)
                    {
                        tab._currentRectangle = new Rectangle(targetRectangle);
                    }

                    // NOTE: after the initialization is complete, tab handlers shouldn't distinguish between
                    // current and target rectangle, the current should always represent current visual data
                    // now and the target should indicate where to animate to
                    tab._startRectangle = new Rectangle(tab._currentRectangle);

                    // calculate the next location of the target to move to
                    y += TAB_HEIGHT;

                    // If this is the active tab, add the content size
                    if (tab.getIndex() == selectedIndex)
                    {
                        y += contentHeight;
                    }
                    y += TAB_GAP;
                }
            }
        }

        /**
         * Method will create a new {@link Animator} as needed.
         *
         * @return a {@link Animator}; never <code>null</code>.
         */
        private Animator getAnimator()
        {
            if (_animator == null)
            {
                _animator = new Animator();
            }
            return this._animator;
        }

        /**
         * Method will paint the background image using the passed {@link Graphics2D} object and the passed {@link Rectangle}.
         *
         * @param g2 a <code>Graphics2D</code>; cannot be <code>null</code>.
         * @param argBounds a <code>Rectangle</code>; cannot be <code>null</code>.
         */
        private void paintBackground(final Graphics2D g2, final Rectangle argBounds)
        {
            if (argBounds.width <= 0 || argBounds.height <= 0)
            {
                return;
            }

            // paint the gradient into a one-pixel-wide image of the needed height
            if (_backgroundImage == null || _backgroundImage.getHeight() != argBounds.height)
            {
                // paint a tiny picture of the color palette
                _backgroundImage = createCompatibleImage(1, argBounds.height);
                final Graphics2D gPixel = (Graphics2D)_backgroundImage.getGraphics();

                // The highlight occupies the first 1% of the height, then stays flat. Example: at
                // height 300, about the top 3 pixels.
                gPixel.setPaint(new LinearGradientPaint(0.0F, 0.0F, 0.0F, argBounds.height, new float[]
                { 0f, .01f, 1f },
                        new Color[]
                        { Colors.DIVIDER_HIGHLIGHT, Colors.DIVIDER, Colors.DIVIDER }));

                gPixel.fillRect(0, 0, 1, argBounds.height);
                gPixel.dispose();
            }

            // stretch the one-pixel-wide image over the bounds
            g2.drawImage(_backgroundImage, argBounds.x, argBounds.y, argBounds.width, argBounds.height, null);
        }

        /**
         * Method will handle any containers of the specified {@link SlidingTabContainer}.
         *
         * @param argContainer a <code>SlidingTabContainer</code>; cannot be <code>null</code>.
         */
        private void resizeContainer(final SlidingTabContainer argContainer)
        {
            final Animator animator = getAnimator();

            // stop any running animation when resizing
            if (animator._running)
            {
                // Stopping sends end(), which re-adds the selected content.
                animator.stop();

                // an interrupted animation may leave the fraction short of 1.0f,
                // which would display the sliders at the wrong size/location
                _animationFraction = 1.0f;
            }

            // the dimension assumes everything is repainted, so ensure it's done
            _previousPaintHeight = -1;

            // recompute the tab positions for the new size
            determineInitialTabTargetRectangle(argContainer);

            // ensure that some tab is selected
            if (argContainer._selectedTab == null && !argContainer._tabs.isEmpty())
            {
                argContainer.setSelectedIndex(0);
            }

            if (!argContainer._tabs.isEmpty())
            {
                // update the render caches
                cacheContentImages(argContainer);

                // after resizing we MUST resize the cached image AND
                // ALWAYS set the size of the visible component
                final TabInformation selectedTab = argContainer._selectedTab;
                if (selectedTab != null)
                {
                    int contentWidth = getTabWidth(argContainer);
                    int contentHeight = getContentHeight(argContainer);

                    final JComponent contents = selectedTab._contents;

                    // the target rectangle is null until the container has a usable size
                    final Rectangle targetRectangle = selectedTab._targetRectangle;

                    // The target is null until the container has a usable size; the content is
                    // still added so it stays a child.
                    if (targetRectangle != null)
                    {
                        final int x = targetRectangle.x;
                        final int y = targetRectangle.y;

                        Rectangle r = new Rectangle(x, y, contentWidth, contentHeight);
                        resizeComponent(contents, r);
                        contents.setLocation(x, y + TAB_HEIGHT);
                    }
                    argContainer.add(contents);
                }
            }

            // must repaint at a minimum when resize occurs
            argContainer.repaint();
        }
    }

    /**
     * These attributes control the state of the tab.
     *
     **/
    private static final class TabAttributes
    {
        private final int _index;
        private final String _text;
        private final boolean _selected;

        /**
         * Creates a tab.
         *
         * @param argContainer the {@link SlidingTabContainer} parent of this tab; cannot be <code>null</code>.
         * @param argIndex index of the tab.
         * @param argText text to represent the tab; may be <code>null</code>.
         * @param argSelected <code>true</code> to indicate tab is selected.
         */
        private TabAttributes(final SlidingTabContainer argContainer, final int argIndex, final String argText,
                final boolean argSelected)
        {
            _index = argIndex;
            _text = argText;
            _selected = argSelected;
        }
    }

    /**
     * Information for a single tab.
     *
     **/
    private static final class TabInformation
    {

        private final SlidingTabContainer _parent;
        private final String _text;
        private final JComponent _contents;
        private Rectangle _targetRectangle;
        private Rectangle _currentRectangle;
        private Rectangle _startRectangle;

        // used for caching the content during an animation
        private BufferedImage _contentImage;

        /**
         * Constructs a <code>TabInformation</code>.
         *
         * @param argParent a <code>SlidingTabContainer</code>; cannot be <code>null</code>.
         * @param argText a <code>String</code>; cannot be <code>null</code>.
         * @param argContents a <code>JComponent</code>; cannot be <code>null</code>.
         */
        private TabInformation(final SlidingTabContainer argParent, final String argText, final JComponent argContents)
        {
            _parent = argParent;
            _text = argText;
            _contents = argContents;
        }

        /**
         * Determines the index of the tab represented by this instance in its parent container.
         *
         * @return an <code>int</code>.
         */
        private int getIndex()
        {
            // Position in the parent's list by identity, since equals is not overridden; found by
            // a linear search on each call.
            return _parent._tabs.indexOf(this);
        }

        /**
         * Method will release the images from memory so that
         * repaints of the screen will not use cached images.
         */
        private void releaseContentImage()
        {
            _contentImage = null;
        }
    }

    /**
     * Listens to tab activations and selection.
     *
     **/
    private static final class TabListener
    {
        private final SlidingTabContainerUI _ui;

        private TabListener(final SlidingTabContainerUI ui)
        {
            _ui = ui;
        }

        /**
         * Starts the slide animation when the selected tab has changed.
         *
         * @param argEvent a <code>SelectionChangedEvent</code>; cannot be <code>null</code>.
         */
        private void tabChanged(final SelectionChangedEvent argEvent)
        {
            final SlidingTabContainer c = argEvent._source;

            // Animation runs only once the container has a parent. Without one, the selection
            // changes with no slide and no content handling.
            if (c.getParent() != null)
            {
                // animate newly selected panel
                final Animator animator = _ui.getAnimator();

                if (!animator._running)
                {
                    animator.start();
                }
                else
                {
                    // restart the running animation without adding the content back
                    // to the container when it stops
                    _ui._addContent = false;
                    animator.stop();
                    _ui._addContent = true;
                    animator.start();
                }
            }
        }
    }

    /**
     * Responsible for rendering the header of a tab on a {@link SlidingTabContainer}.
     *
     **/
    private static final class TabRenderer extends JComponent
    {
        // default generated serial id
        private static final long serialVersionUID = 1L;

        private final SlidingTabContainer _container;
        private final GradientPalettePainter _backgroundPainter = new GradientPalettePainter(Colors.LIGHT_GREY,
                Colors.WHITE);
        private final GradientPalettePainter _backgroundSelectedPainter = new GradientPalettePainter(
                Colors.TAB_SELECTED1, Colors.TAB_SELECTED2);
        private Font _displayFont;
        private Font _indexFont;

        // current attributes of the tab rendered
        private TabAttributes _tabAttributes;

        TabRenderer(final SlidingTabContainer argContainer)
        {
            _container = argContainer;
        }

        @Override
        public Font getFont()
        {
            if (_displayFont == null)
            {
                // Derived once from the standard label font, bold at 12 points.
                _displayFont = new JLabel().getFont().deriveFont(Font.BOLD).deriveFont(12F);
            }
            return _displayFont;
        }

        /**
         * Method will paint this component.
         *
         * @param g a <code>Graphics</code>; cannot be <code>null</code>.
         */
        @Override
        public void paintComponent(final Graphics g)
        {
            super.paintComponent(g);
            // Drawing on a copy keeps the rendering hints and color from leaking into the caller's
            // graphics.
            final Graphics2D g2 = (Graphics2D)g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            drawBackground(g2);
            setupTextColor(g2);
            drawIndex(g2);
            drawText(g2);
            g2.dispose();
        }

        @Override
        public void setFont(final Font font)
        {
            super.setFont(font);
            _displayFont = font;
            // The renderer is only stamped through a CellRendererPane, so the container must
            // repaint to show the new font.
            _container.repaint();
        }

        /**
         * Method will draw the background of this display.
         *
         * @param g2 a <code>Graphics2D</code>; cannot be <code>null</code>.
         */
        private void drawBackground(final Graphics2D g2)
        {
            final GradientPalettePainter backgroundPainter;
            if (_tabAttributes._selected)
            {
                backgroundPainter = _backgroundSelectedPainter;
            }
            else
            {
                backgroundPainter = _backgroundPainter;
            }
            backgroundPainter.paint(g2, new Rectangle(0, 0, getWidth(), getHeight()));
        }

        /**
         * Method will draw the index of a tab.
         *
         * @param g2 a <code>Graphics2D</code>; cannot be <code>null</code>.
         */
        private void drawIndex(final Graphics2D g2)
        {
            final int size = Math.min(getWidth(), getHeight());
            g2.setFont(getIndexFont());
            // A square as large as the header is tall, in the bottom-right corner. Example: 294 x
            // 25 header gives a 25-pixel square at x = 269.
            final Rectangle indexRectangle = new Rectangle(getWidth() - size, getHeight() - size, size, size);
            // Shown 1-based.
            final String index = Integer.toString(1 + _tabAttributes._index);
            SlidingTabContainer.drawTextInRectangle(index, indexRectangle, g2, getFont());
        }

        /**
         * Method will draw the text.
         *
         * @param g2 a <code>Graphics2D</code>; cannot be <code>null</code>.
         */
        private void drawText(final Graphics2D g2)
        {
            // measure the text and draw it in a rectangle of that width
            g2.setFont(getFont());
            float width = g2.getFontMetrics().charsWidth(_tabAttributes._text.toCharArray(), 0,
                    _tabAttributes._text.length());
            // Left-aligned 5 pixels in, vertically centered; the rectangle is exactly as wide as
            // the text, so horizontal centering changes nothing.
            final Rectangle textRectangle = new Rectangle(5, 0, (int)width, getHeight());

            SlidingTabContainer.drawTextInRectangle(_tabAttributes._text, textRectangle, g2, getFont());
        }

        /**
         * Method will get the index font.
         *
         * @return a {@link Font}; never <code>null</code>.
         */
        private Font getIndexFont()
        {
            if (_indexFont == null)
            {
                _indexFont = new JLabel().getFont().deriveFont(Font.BOLD).deriveFont(12F);
            }
            return _indexFont;
        }

        /**
         * Method will set the {@link TabAttributes} attributes.
         *
         * @param argAttributes a <code>TabAttributes</code>; cannot be <code>null</code>.
         */
        private void setTabAttributes(final TabAttributes argAttributes)
        {
            _tabAttributes = argAttributes;
        }

        /**
         * Method will setup the text color.
         *
         * @param g2 a <code>Graphics2D</code>; cannot be <code>null</code>.
         */
        private void setupTextColor(final Graphics2D g2)
        {
            final Color c;

            // Disabled overrides selected.
            if (!_container.isEnabled())
            {
                c = Color.LIGHT_GRAY;
            }
            else if (_tabAttributes._selected)
            {
                c = Colors.WHITE;
            }
            else
            {
                c = Colors.BLACK;
            }

            g2.setColor(c);
        }
    }

    /**
     * Listens to animation events for a {@link SlidingTabContainerUI}.
     *
     **/
    private static final class TimingTarget
    {
        private final SlidingTabContainerUI _ui;
        private SlidingTabContainer _container;

        TimingTarget(final SlidingTabContainerUI ui)
        {
            _ui = ui;
        }

        /**
         * Method will let the {@link SlidingTabContainerUI} take action when the timing begins.
         */
        void begin()
        {
            if (_container.getComponentCount() > 0)
            {
                _ui.determineInitialTabTargetRectangle(_container);
                cacheContentImages(_container);
            }
        }

        /**
         * Method will let the {@link SlidingTabContainerUI} take action when the timing ends.
         */
        void end()
        {
            // ensure the component is in a good state by ensuring the original container has the content in the current selected tab
            final TabInformation selectedTab = _container._selectedTab;

            int contentWidth = getTabWidth(_container);
            int contentHeight = getContentHeight(_container);

            // Needs a selected tab whenever _addContent is true. The selected content is moved
            // just below its header at the target position, sized to the full content area, and
            // added back as a live child. The snapshots are then released.
            if (_ui._addContent)
            {
                final JComponent contents = selectedTab._contents;

                if (selectedTab._targetRectangle != null)
                {
                    resizeComponent(contents, new Rectangle(selectedTab._targetRectangle.x,
                            selectedTab._targetRectangle.y, contentWidth, contentHeight));
                    contents.setLocation(selectedTab._targetRectangle.x, selectedTab._targetRectangle.y + TAB_HEIGHT);
                }

                _container.add(contents);
                _container.revalidate();
                clearContentImageCaches(_container);
            }
        }

        /**
         * Method will let the {@link SlidingTabContainerUI} take action when an animation event occurs.
         *
         * @param argFraction a <code>float</code>.
         */
        void timingEvent(final float argFraction)
        {
            // Only stores the fraction; paint reads it to place the headers.
            _ui._animationFraction = argFraction;
            _container.repaint();
        }
    }
}
