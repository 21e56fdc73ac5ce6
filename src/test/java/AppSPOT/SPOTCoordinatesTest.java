package AppSPOT;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Data.XY;

import Loader.CoordinatesFileLoader;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// SPOT saves one Coordinate per line; SPOT's loader and WAVE's CoordinatesFileLoader read the file back
class SPOTCoordinatesTest
{
	@Test
	void savedCoordinatesAreReadBackByIndexAndPixel(@TempDir Path dir) throws Exception
	{
		// Ratios are pixel over image side for a 64x48 map, e.g. 5 / 48 = 0.104166..., printed as
		// 0.104167.
		Coordinate first = new Coordinate(0, 12, 34, 12 / 64.0, 34 / 48.0);
		Coordinate second = new Coordinate(1, 60, 5, 60 / 64.0, 5 / 48.0);
		// shift down: the two swap places and keep their indices in list order
		long index = first.getIndex();
		first.setIndex(second.getIndex());
		second.setIndex(index);

		File file = dir.resolve("coordinates.csv").toFile();
		// The swapped second coordinate is written first, so file order matches the indices 0 and
		// 1.
		Files.write(file.toPath(), (second + "\n" + first + "\n").getBytes());
		assertEquals("0,60,5,0.937500,0.104167", Files.readAllLines(file.toPath()).get(0));

		Map<Long, XY> coordinates = CoordinatesFileLoader.load(file);
		// The loader keeps file order and keys each entry by the saved index.
		assertEquals(List.of(0L, 1L), List.copyOf(coordinates.keySet()));
		assertEquals(60, coordinates.get(0L).getX());
		assertEquals(34, coordinates.get(1L).getY());
	}

	private static void mouse(CoordinateMarkerPanel panel, int id, int modifiers, int button, int x, int y)
	{
		// The event carries time 0, one click, and no popup trigger.
		panel.dispatchEvent(new MouseEvent(panel, id, 0, modifiers, x, y, 1, false, button));
	}

	@Test
	void aLeftDragPansTheMapAndARightDragLeavesItWhereItIs()
	{
		CoordinateMarkerPanel panel = new CoordinateMarkerPanel(new DefaultListModel<>());
		mouse(panel, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 10, 10);
		mouse(panel, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON, 30, 20);
		mouse(panel, MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON1, 30, 20);
		// Dragging from (10, 10) to (30, 20) moves the frame by (20, 10).
		assertEquals(20, panel.frameX());
		assertEquals(10, panel.frameY());

		// a right press marks a coordinate in SPOT; dragging it on must not pan from the last left press
		mouse(panel, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3, 50, 50);
		mouse(panel, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON3_DOWN_MASK, MouseEvent.NOBUTTON, 80, 90);
		assertEquals(20, panel.frameX());
		assertEquals(10, panel.frameY());
	}
}
