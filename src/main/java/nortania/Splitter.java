package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Cuts a text into the tokens an inner-line comparison compares; the tokens joined give the text again. */
public interface Splitter {
    @NotNull
    List<String> split(@NotNull String text);
}
