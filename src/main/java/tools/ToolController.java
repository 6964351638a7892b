package tools;

/** Controller of the maker's tool bar. */
public class ToolController {
}
