package brivomex.swingutils.balloons;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.RoundedBalloonStyle;

/**
 * A hint balloon in the program's colours, with a close button, that also closes when clicked.
 * It shows as soon as it is made (once the component is on screen).
 */
public class SBSpecialBalloonTip extends BalloonTip {

    private static final Color FILL = new Color(255, 252, 222);
    private static final Color BORDER = new Color(195, 210, 219);

    /**
     * offset is the distance of the balloon's tip from its corner, both across and down.
     */
    public SBSpecialBalloonTip(JComponent attachedComponent, String text, Orientation orientation,
            AttachLocation attachLocation, int offset) {
        super(attachedComponent, new JLabel(text), new RoundedBalloonStyle(5, 5, FILL, BORDER),
                orientation, attachLocation, offset, offset, true);
        addDefaultMouseListener(false);
    }
}
