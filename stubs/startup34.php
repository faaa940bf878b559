{"menu":{"items":[{"menuType":"ALTERNATIVE","apiURL":"androidauto.json"},{"menuType":"PODCAST","apiURL":"podcasts.json"}]}}
