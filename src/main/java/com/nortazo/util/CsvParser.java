/*
 * Reads a UTF-8 CSV stream into City objects. It skips the first line and any line with fewer than
 * two comma-separated fields.
 */
package com.nortazo.util;

import com.nortazo.api.City;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the countries asset: a header line, then one "country,state" pair per line.
 */
public class CsvParser {
    private final InputStream inputStream;

    public CsvParser(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public List<City> parse() throws IOException {
        List<City> cities = new ArrayList<>();
        // Closing this reader also closes the given stream, so parse works only once per instance.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
            // Throws away the header; on an empty stream this is null and the list comes back
            // empty.
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                // For example, "India, Kerala" gives "India" and "Kerala" after trimming; a third
                // field is ignored.
                String[] columns = line.split(",");
                if (columns.length < 2) {
                    continue;
                }
                City city = new City();
                city.setCountryName(columns[0].trim());
                city.setStateName(columns[1].trim());
                cities.add(city);
            }
        } finally {
            reader.close();
        }
        return cities;
    }
}
