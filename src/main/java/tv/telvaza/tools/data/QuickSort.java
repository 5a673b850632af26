package tv.telvaza.tools.data;

/**
 * this quicksort sorting algorithm is modifed such that can sort an objects
 * with array contain the keys
 *
 */
public class QuickSort {

    /**
     * Length of the array most recently passed to sort, used as the first upper bound.
     */
    private int length;

    /**
     * this quicksort sorting algorithm is modifed such that can sort an objects
     * with array contain the keys
     *
     * @param values
     * @param objects
     */
    public void sort(int[] values, Object[][] objects) {
        // check for empty or null array
        if (values == null || values.length == 0) {
            return;
        }
        this.length = values.length;
        // objects holds parallel rows. Each objects[k] must be at least values.length long, and
        // its entries are moved together with the keys so objects[k][i] stays paired with
        // values[i]. The sort is ascending and not stable.
        quicksort(values, objects, 0, length - 1);
    }

    private void quicksort(int[] numbers, Object[][] objects, int low, int high) {
        int i = low, j = high;
        // Get the pivot element from the middle of the list
        int pivot = numbers[low + (high - low) / 2];

        // Divide into two lists
        while (i <= j) {
            // If the current value from the left list is smaller then the pivot
            // element then get the next element from the left list
            while (numbers[i] < pivot) {
                i++;
            }
            // If the current value from the right list is larger then the pivot
            // element then get the next element from the right list
            while (numbers[j] > pivot) {
                j--;
            }

            // If we have found a values in the left list which is larger then
            // the pivot element and if we have found a value in the right list
            // which is smaller then the pivot element then we exchange the
            // values.
            // As we are done we can increase i and j
            if (i <= j) {
                // Swapping equal keys here is what stops i and j at the pivot value, so both scans
                // always end.
                exchange(numbers, objects, i, j);
                i++;
                j--;
            }
        }
        // Recursion
        if (low < j) {
            quicksort(numbers, objects, low, j);
        }
        if (i < high) {
            quicksort(numbers, objects, i, high);
        }
    }

    private void exchange(int[] numbers, Object[][] objects, int i, int j) {
        int temp = numbers[i];
        numbers[i] = numbers[j];
        numbers[j] = temp;
        // Every row is swapped at the same two indexes as the keys.
        for (int k = 0; k < objects.length; k++) {
            Object tempO = objects[k][i];
            objects[k][i] = objects[k][j];
            objects[k][j] = tempO;
        }
    }
}
