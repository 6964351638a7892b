package menu;

/** Controller of the maker's menus. */
public class MenuController {
}
