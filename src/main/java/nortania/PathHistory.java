package nortania;

// skeleton: K1 fills it
public class PathHistory {
}
