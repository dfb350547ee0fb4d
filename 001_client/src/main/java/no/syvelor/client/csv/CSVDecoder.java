/*
 * Reads typed values out of Apache Commons CSV records, by column name or index, through small
 * string-to-value decoders. Optional columns use `optionDecoder`, which treats null and empty text
 * as absent.
 */
package no.syvelor.client.csv;

import io.vavr.control.Option;

import java.util.UUID;

import org.apache.commons.csv.CSVRecord;
import org.joda.time.DateTime;

public class CSVDecoder {
  public static <T> T get(CSVRecord rec, String name, CSVFieldDecoder<T> decoder){
    return decoder.decode(rec.get(name));
  }

  public static<T> T get(CSVRecord rec, int index, CSVFieldDecoder<T> decoder){
    return decoder.decode(rec.get(index));
  }

  public interface CSVFieldDecoder<T>{
    T decode(String value);
  }

  public static final CSVFieldDecoder<Integer> intDecoder = Integer::valueOf;

  public static final CSVFieldDecoder<Double> doubleDecoder = Double::valueOf;

  public static final CSVFieldDecoder<Option<String>> optionDecoder = optionDecoder(v -> v);

  public static final CSVFieldDecoder<Long> longDecoder = Long::valueOf;

  /**
   * The cell holds epoch milliseconds, parsed as a long first; for example "0" gives the epoch
   * instant in the default zone.
   */
  public static final CSVFieldDecoder<DateTime> dateTimeDecoder = s -> new DateTime(longDecoder.decode(s));

  public static final CSVFieldDecoder<UUID> uuidDecoder = UUID::fromString;

  public static <T> CSVFieldDecoder<Option<T>> optionDecoder(CSVFieldDecoder<T> tDecoder){
    // The supplier form means the inner decoder never sees null or "", so for example an empty
    // cell with `intDecoder` gives `None` instead of a `NumberFormatException`.
    return s -> Option.when(!(s == null || s.isEmpty()), () -> tDecoder.decode(s));
  }
}
