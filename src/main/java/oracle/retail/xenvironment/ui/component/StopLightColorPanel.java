/*
 * An opaque panel whose background shows one of four status colors. Each BGOption bundles a
 * highlight, prompt and application background color, but setMode uses only the prompt color. A
 * null mode falls back to Grey, which is also the starting state.
 */
package oracle.retail.xenvironment.ui.component;

import java.awt.Color;

import oracle.retail.xenvironment.ui.Colors;

public class StopLightColorPanel extends EnvPanel {

	private static final long serialVersionUID = 1L;

	public enum BGOption {
		Green(Colors.BG_GREEN, Colors.PROMPT_GREEN, Colors.APP_BG_GREEN), //
		Grey(Colors.APP_BG_GREY, Colors.PROMPT_GREY, Colors.BG_GREY), //
		Yellow(Colors.BG_YELLOW, Colors.PROMPT_YELLOW, Colors.APP_BG_YELLOW), //
		Red(Colors.BG_RED, Colors.PROMPT_RED, Colors.APP_BG_RED);

		public final Color highlight;
		public final Color promptColor;
		public final Color appBackground;

		private BGOption(Color argHighlight, Color argPromptColor, Color argAppBackground) {
			highlight = argHighlight;
			promptColor = argPromptColor;
			appBackground = argAppBackground;
		}
	}

	public StopLightColorPanel() {
		// Opacity is turned back on because EnvPanel makes panels transparent, and a transparent
		// panel does not fill its background.
		setOpaque(true);
		setMode(null);
	}

	public void setMode(BGOption argMode) {
		final BGOption mode = argMode != null ? argMode : BGOption.Grey;
		setBackground(mode.promptColor);
	}
}
