{"list":[
{"id":7,"title":"Star Run","icon":"http://127.0.0.1:8080/icons/7.png","downUrl":"http://127.0.0.1:8080/apk/7.apk","packageName":"com.example.starrun","pointType":2,"secondOpen":0},
{"id":8,"title":"Block Drop","icon":"http://127.0.0.1:8080/icons/8.png","downUrl":"http://127.0.0.1:8080/apk/8.apk","packageName":"com.example.blockdrop","pointType":3,"secondOpen":1},
{"id":9,"title":"Sky Golf","icon":"http://127.0.0.1:8080/icons/9.png","downUrl":"http://127.0.0.1:8080/apk/9.apk","packageName":"com.example.skygolf","pointType":2,"secondOpen":0}
]}
