package unnamed;

public class PublisherGroups {
	public static String[][] groups = new String[3][0];
}
