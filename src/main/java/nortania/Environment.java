package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How the program runs: development and strict modes (from the system properties "nortania.development" and
 * "nortania.strict"), whether assertions are on, and readable descriptions of objects for the logs.
 */
public final class Environment
{
	/**
	 * Whether the JVM runs with assertions enabled (-ea): then the layouts check their own use.
	 */
	public static final boolean ASSERT_ENABLED = Environment.class.desiredAssertionStatus();

	/**
	 * In strict mode, development mode does not excuse missing data.
	 */
	public static final boolean strictMode = Boolean.getBoolean( "nortania.strict" );

	private static final boolean development = Boolean.getBoolean( "nortania.development" );

	/**
	 * Whether the program runs under a debugger or with the system property "nortania.debug"; the update check
	 * tells the server so.
	 */
	public static final boolean debugging = Boolean.getBoolean( "nortania.debug" )
		|| java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments().toString().contains( "-agentlib:jdwp" );

	/**
	 * Whether the program runs in the tests (system property "nortania.testMode"): the update check then leaves out
	 * the installation's id.
	 */
	public static final boolean testMode = Boolean.getBoolean( "nortania.testMode" );

	private Environment()
	{
	}

	/**
	 * Whether the program runs without a screen, where no window can be shown.
	 */
	public static boolean isHeadless()
	{
		return java.awt.GraphicsEnvironment.isHeadless();
	}

	public static boolean isDevelopment()
	{
		return development;
	}

	/**
	 * @return the calls of the throwable's stack trace, innermost first, each as "class.method" and as
	 * "at class.method", so that either form can be looked up with contains().
	 */
	@NotNull
	public static List<String> getStackTrace( @NotNull Throwable throwable )
	{
		List<String> calls = new ArrayList<>();
		for( StackTraceElement element : throwable.getStackTrace() )
		{
			String call = element.getClassName() + "." + element.getMethodName();
			calls.add( call );
			calls.add( "at " + call );
		}
		return calls;
	}

	/**
	 * @return the object's class and identity, for a widget also its text, for the logs.
	 */
	@NotNull
	public static String describe( @Nullable Object object )
	{
		if( object == null )
		{
			return "null";
		}

		Class<?> type = object.getClass();
		String name = type.getSimpleName().isEmpty() ? type.getName() : type.getSimpleName();
		String description = name + "@" + Integer.toHexString( System.identityHashCode( object ) );
		if( object instanceof Widget )
		{
			Widget widget = (Widget)object;
			if( widget.isDisposed() )
			{
				return description + " (disposed)";
			}

			String text = getText( widget );
			if( text != null && !text.isEmpty() )
			{
				return description + " \"" + text + "\"";
			}
		}
		return description;
	}

	@Nullable
	private static String getText( @NotNull Widget widget )
	{
		if( widget instanceof Decorations )
		{
			return ((Decorations)widget).getText();
		}
		else if( widget instanceof Label )
		{
			return ((Label)widget).getText();
		}
		else if( widget instanceof Button )
		{
			return ((Button)widget).getText();
		}
		else if( widget instanceof Item )
		{
			return ((Item)widget).getText();
		}
		return null;
	}
}
