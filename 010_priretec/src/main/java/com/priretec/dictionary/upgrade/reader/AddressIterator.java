/*
 * Builds and walks the list of output files to hand out after a backup. The list has one entry
 * that reuses the full generator's correspondent and file. It also has one entry per addressee,
 * writing to upgrade_<address>.xml, but only when an addressee generator exists. On construction
 * the addressee generator's file is fed to a FilterFile with every listed entry added, then
 * flushed, so the entries are prepared before iteration. clear() deletes each listed file and the
 * addressee generator's own file.
 */
package com.priretec.dictionary.upgrade.reader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class AddressIterator implements Iterator<IGenerator> {

    private Collection<String> addressee;
    private Generator generatorAll;
    private Generator generatorAddressee;
    private List<IGenerator> list;
    private Iterator<IGenerator> itList;

    AddressIterator(Generator full, Generator addr, Collection<String> addressee) throws Exception {
        generatorAll = full;
        generatorAddressee = addr;
        this.addressee = addressee;
        // Order matters: createAllFiles adds the entries of list to the filter, so the list must
        // exist first.
        list = createGenerators();
        createAllFiles();
        itList = list.iterator();
    }

    @Override
    public void remove() {
    }

    @Override
    public boolean hasNext() {
        return itList.hasNext();
    }

    @Override
    public IGenerator next() {
        return itList.next();
    }

    void clear() {
        for (IGenerator generator : list) {
            removeFile(generator);
        }
        // The addressee generator's file, used only as filter input, is deleted as well.
        removeFile(generatorAddressee);
    }

    private void removeFile(IGenerator generator) {
        if (generator != null) {
            File file = new File(generator.getFileName());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private List<IGenerator> createGenerators() {
        // Room for one entry per addressee plus the full one.
        List<IGenerator> result = new ArrayList<IGenerator>(addressee.size() + 1);
        if (generatorAll != null) {
            IGenerator gen = new MyGen(generatorAll.getCorrespondent(), generatorAll.getFileName());
            result.add(gen);
        }
        if (generatorAddressee != null) {
            for (String address : addressee) {
                IGenerator gen = new MyGen(address);
                result.add(gen);
            }
        }
        return result;
    }

    private void createAllFiles() throws Exception {
        // Without an addressee generator there is nothing to filter, and the full entry points at
        // the full generator's existing file.
        if (generatorAddressee == null) {
            return;
        }

        File fullAddresseeFile = new File(generatorAddressee.getFileName());
        FilterFile filter = new FilterFile();
        filter.setInputFile(fullAddresseeFile);
        for (IGenerator generator : list) {
            filter.addGenerator(generator);
        }
        filter.flush();
    }

    private class MyGen implements IGenerator {
        String correspondent, fileName;

        MyGen(String correspondent, String fileName) {
            this.correspondent = correspondent;
            this.fileName = fileName;
        }

        MyGen(String correspondent) {
            this.correspondent = correspondent;
            fileName = "upgrade_" + correspondent + ".xml";
        }

        @Override
        public String getCorrespondent() {
            return correspondent;
        }

        @Override
        public String getFileName() {
            return fileName;
        }
    }

}
