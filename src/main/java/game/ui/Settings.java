package game.ui;

/** Global switch read by GameScreen: while enabled, painting and key handling are suspended. */
public final class Settings
{
	public static boolean enabled = false;
}
