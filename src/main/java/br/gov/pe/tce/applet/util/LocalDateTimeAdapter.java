/*
 * Gson adapter that writes LocalDateTime with toString and reads it back with parse.
 */
package br.gov.pe.tce.applet.util;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.LocalDateTime;

/**
 * Converte LocalDateTime de e para texto ISO-8601, como 2024-05-10T14:30:00.
 */
public class LocalDateTimeAdapter extends TypeAdapter<LocalDateTime> {

	@Override
	public void write(JsonWriter out, LocalDateTime value) throws IOException {
		// toString omits zero seconds and fractions, giving only hours and minutes, and parse
		// accepts that shorter form again.
		out.value(value.toString());
	}

	@Override
	public LocalDateTime read(JsonReader in) throws IOException {
		return LocalDateTime.parse(in.nextString());
	}
}
