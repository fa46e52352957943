/* Stand-in of the host program (not the host itself): shows information tooltips. */
package com.ur.host.ui;

import com.ur.swing.BindingRegistration;
import com.ur.swing.TooltipFactory;

import java.awt.AWTEvent;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;

/**
 * Shows a message as the component's tooltip and, when the component is on screen, as a tooltip
 * popup just below it. Removing the registration, or any mouse press, takes it away again and
 * puts back the component's own tooltip.
 */
public class HostTooltipFactory implements TooltipFactory {

    public HostTooltipFactory() {
    }

    @Override
    public BindingRegistration showInformationTooltipCloseAnyClick(JComponent component, String message) {
        Registration registration = new Registration(component, message);
        registration.show();
        return registration;
    }

    private static final class Registration implements BindingRegistration {
        private final JComponent component;
        private final String message;
        private final String previousToolTip;
        private final MouseListener componentClick = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                removeRegistration();
            }
        };
        private final AWTEventListener anyClick = event -> {
            if (event.getID() == MouseEvent.MOUSE_PRESSED) {
                removeRegistration();
            }
        };
        private Popup popup;
        private boolean globalListener;
        private boolean removed;

        Registration(JComponent component, String message) {
            this.component = component;
            this.message = message;
            this.previousToolTip = component.getToolTipText();
        }

        void show() {
            component.setToolTipText(message);
            component.addMouseListener(componentClick);
            if (GraphicsEnvironment.isHeadless()) {
                return;
            }
            Toolkit.getDefaultToolkit().addAWTEventListener(anyClick, AWTEvent.MOUSE_EVENT_MASK);
            globalListener = true;
            if (component.isShowing()) {
                JToolTip tip = component.createToolTip();
                tip.setTipText(message);
                Point at = component.getLocationOnScreen();
                popup = PopupFactory.getSharedInstance().getPopup(component, tip, at.x, at.y + component.getHeight());
                popup.show();
            }
        }

        @Override
        public void removeRegistration() {
            if (removed) {
                return;
            }
            removed = true;
            if (popup != null) {
                popup.hide();
                popup = null;
            }
            if (globalListener) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(anyClick);
            }
            component.removeMouseListener(componentClick);
            if (message.equals(component.getToolTipText())) {
                component.setToolTipText(previousToolTip);
            }
        }
    }
}
